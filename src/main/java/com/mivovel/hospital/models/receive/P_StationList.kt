package com.mivovel.hospital.models.receive

import android.os.Parcelable
import java.util.ArrayList

/**
 * Station list plus one selected station service. M_Result always gets two empty strings here.
 */
class P_StationList(
    val station_list: ArrayList<M_Station>,
    val mCustomStationService: M_CustomStationService
) :M_Result("",""), Parcelable
