/*
 * Pairs a station list with one custom station service as a result.
 */
package com.mivovel.hospital.models.receive

import java.util.ArrayList

data class P_StationList2(
    val station_list: ArrayList<M_Station2>,
    val mCustomStationService: M_CustomStationService2
) : M_Result("","")
