package com.mivovel.hospital.models.receive

import android.os.Parcel
import android.os.Parcelable

/**
 * One self-service entry of a station. station_id ties it back to its M_Station.
 */
class M_Queue_Self(val queq_self_service_id :Int
                   ,val code                :String
                   ,val name                :String
                   ,val desc                :String
                   ,val queue_type_id       :Int
                   ,val station_id          :Int
                   ,val room_id             :Int
                   ,val font_color          :String
                   ,val icon_url            :String
                   ,val customer_level_id   :Int
                   , var isSelect: Boolean= false ) : Parcelable {
    // Reading from a Parcel is not supported
    constructor(parcel: Parcel) : this(
        TODO("queq_self_service_id"),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt())

    override fun writeToParcel(parcel: Parcel, flags: Int) {

    }

    /**
     * 0 means no file descriptors are carried in the parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<M_Queue_Self> {
        override fun createFromParcel(parcel: Parcel): M_Queue_Self {
            return M_Queue_Self(parcel)
        }

        /**
         * The array is filled with nulls. The framework fills it in later.
         */
        override fun newArray(size: Int): Array<M_Queue_Self?> {
            return arrayOfNulls(size)
        }
    }


}
