/*
 * Carries a return code and message through an Android Parcel; writeToParcel and the Parcel
 * constructor must use the same field order.
 */
package com.mivovel.hospital.models.receive

import android.os.Parcel
import android.os.Parcelable

open class M_Result(
    val return_code: String,
    val return_message: String
) :
    Parcelable {
    /**
     * Both reads use !!, so a parcel holding a null string here throws instead of building the
     * object.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(return_code)
        parcel.writeString(return_message)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<M_Result> {
        override fun createFromParcel(parcel: Parcel): M_Result {
            return M_Result(parcel)
        }

        override fun newArray(size: Int): Array<M_Result?> {
            return arrayOfNulls(size)
        }
    }
}
