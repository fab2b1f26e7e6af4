/*
 * Groups a station's id, code and name with the queue types it offers.
 */
package com.mivovel.hospital.models.receive

data class M_Station2(
    val station_id: Int,
    val station_code: String,
    val station_name: String,
    val queue_self_list: ArrayList<M_Queue_Self2>

) {
}
