/*
 * Holds the details of a submitted queue ticket and lets Android components pass them around as a
 * Parcelable. The Parcel constructor reads values in the exact order writeToParcel writes them,
 * and CREATOR rebuilds objects through that constructor. Adding, removing or reordering a field
 * therefore means changing both lists together.
 */
package com.mivovel.hospital.models.receive

import android.os.Parcel
import android.os.Parcelable

/**
 * Built with two empty strings passed to M_Result; queue_waiting defaults to 0 when a caller omits
 * it. A parcel carries the queue fields, not the return code and message.
 */
class M_SubmitQueue(
    var queue_number: String,
    var ref_number_hn: String,
    var ref_number_vn: String,
    var citizen_id: String,
    var queue_date: String,
    var queue_time: String,
    var station_name: String,
    var room_id: Int,
    var room_name: String,
    var qr_url: String,
    var queue_waiting: Int = 0,
    var receipt_desc: String,
    var phone_num: String
) : M_Result("",""), Parcelable {

    /**
     * Reads positions eight and eleven as ints to match room_id and queue_waiting; any null string
     * read becomes an empty string instead of failing the non-null parameter.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readInt(),
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readInt(),
        parcel.readString() ?: "",
        parcel.readString() ?: "")

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(queue_number)
        parcel.writeString(ref_number_hn)
        parcel.writeString(ref_number_vn)
        parcel.writeString(citizen_id)
        parcel.writeString(queue_date)
        parcel.writeString(queue_time)
        parcel.writeString(station_name)
        parcel.writeInt(room_id)
        parcel.writeString(room_name)
        parcel.writeString(qr_url)
        parcel.writeInt(queue_waiting)
        parcel.writeString(receipt_desc)
        parcel.writeString(phone_num)
    }

    companion object CREATOR : Parcelable.Creator<M_SubmitQueue> {
        /**
         * Builds each new instance through the Parcel constructor, so it depends on the write
         * order above.
         */
        override fun createFromParcel(parcel: Parcel): M_SubmitQueue {
            return M_SubmitQueue(parcel)
        }

        /**
         * Every slot in the returned array starts as null.
         */
        override fun newArray(size: Int): Array<M_SubmitQueue?> {
            return arrayOfNulls(size)
        }
    }
}
