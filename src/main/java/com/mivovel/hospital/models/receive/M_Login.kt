/*
 * Holds login session details, with receipt_amount defaulting to two, and passes two empty strings
 * to the M_Result constructor. It implements Parcelable, and CREATOR builds instances through the
 * Parcel constructor.
 */
package com.mivovel.hospital.models.receive

import android.os.Parcel
import android.os.Parcelable

class M_Login (
    val user_name: String,
    val hospital_name: String,
    val station_name: String,
    val room_name: String,
    val user_token: String,
    var hospital_logo: String,
    var print_logo: String,
    val receipt_amount: Int = 2,
    val queue_number_type: Int,
    val parameter: String
) : M_Result("", ""), Parcelable {
    // Reading from a Parcel is not implemented and always throws
    constructor(parcel: Parcel) : this(TODO("user_name"), "", "", "", "", "", "", 2, 0, "")

    /**
     * Returns zero because no special contents, such as file descriptors, are flagged.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
    }

    companion object CREATOR : Parcelable.Creator<M_Login> {
        override fun createFromParcel(parcel: Parcel): M_Login {
            return M_Login(parcel)
        }

        /**
         * Returns an array of the requested size with every slot set to null.
         */
        override fun newArray(size: Int): Array<M_Login?> {
            return arrayOfNulls(size)
        }
    }
}
