package com.mivovel.hospital.models.receive

import android.os.Parcel
import android.os.Parcelable
import java.util.ArrayList

/**
 * Station list plus one selected station service. M_Result always gets two empty strings here, and
 * a parcel carries only the list and the service.
 */
class P_StationList(
    val station_list: ArrayList<M_Station>,
    val mCustomStationService: M_CustomStationService
) :M_Result("",""), Parcelable {

    constructor(parcel: Parcel) : this(
        parcel.createTypedArrayList(M_Station.CREATOR) ?: ArrayList(),
        parcel.readSerializable() as M_CustomStationService)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeTypedList(station_list)
        parcel.writeSerializable(mCustomStationService)
    }

    companion object CREATOR : Parcelable.Creator<P_StationList> {
        override fun createFromParcel(parcel: Parcel): P_StationList {
            return P_StationList(parcel)
        }

        override fun newArray(size: Int): Array<P_StationList?> {
            return arrayOfNulls(size)
        }
    }
}
