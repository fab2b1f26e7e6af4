/*
 * Groups a station's id, code and name with its M_Queue_Self entries for passing through a Parcel.
 * The list is written with writeTypedList and rebuilt with createTypedArrayList using
 * M_Queue_Self.CREATOR, so each entry's own write order decides its part of the parcel.
 */
package com.mivovel.hospital.models.receive

import android.os.Parcel
import android.os.Parcelable
import java.util.ArrayList

class M_Station (  val station_id :Int
                    ,  val station_code     :String
                    ,  val station_name     :String
                    ,  val queue_self_list        :ArrayList<M_Queue_Self>
                    ): Parcelable {
    // Fields are read in the order writeToParcel wrote them.
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.createTypedArrayList(M_Queue_Self.CREATOR) ?: ArrayList())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(station_id)
        parcel.writeString(station_code)
        parcel.writeString(station_name)
        // Each entry's isSelect is dropped here because M_Queue_Self does not write it. A null
        // list read back becomes an empty ArrayList.
        parcel.writeTypedList(queue_self_list)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<M_Station> {
        override fun createFromParcel(parcel: Parcel): M_Station {
            return M_Station(parcel)
        }

        override fun newArray(size: Int): Array<M_Station?> {
            return arrayOfNulls(size)
        }
    }
}
