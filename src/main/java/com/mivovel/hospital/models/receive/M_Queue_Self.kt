/*
 * Describes one service entry and makes it Parcelable by hand. writeToParcel writes the
 * constructor values as ints and strings in a fixed order. The Parcel constructor reads them back
 * in that same order, so the two lists must change together. CREATOR is what Android and
 * M_Station's createTypedArrayList use to rebuild instances.
 */
package com.mivovel.hospital.models.receive

import android.os.Parcel
import android.os.Parcelable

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
    // Fields are read in the order writeToParcel wrote them; isSelect is not carried.
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readInt())

    /**
     * A new field needs a write here and a read at the same position in the Parcel constructor, or
     * every later value is read into the wrong field. Strings that come back null are replaced
     * with empty strings on read.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(queq_self_service_id)
        parcel.writeString(code)
        parcel.writeString(name)
        parcel.writeString(desc)
        parcel.writeInt(queue_type_id)
        parcel.writeInt(station_id)
        parcel.writeInt(room_id)
        parcel.writeString(font_color)
        parcel.writeString(icon_url)
        parcel.writeInt(customer_level_id)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion is named CREATOR because Parcelable looks up a static field by that name, and
     * a named companion object is exposed to Java under that name.
     */
    companion object CREATOR : Parcelable.Creator<M_Queue_Self> {
        override fun createFromParcel(parcel: Parcel): M_Queue_Self {
            return M_Queue_Self(parcel)
        }

        /**
         * The array starts filled with nulls, and the caller fills it.
         */
        override fun newArray(size: Int): Array<M_Queue_Self?> {
            return arrayOfNulls(size)
        }
    }


}
