/*
 * Describes one selectable queue type with its station, room and display attributes; isSelect is
 * the only mutable field.
 */
package com.mivovel.hospital.models.receive

data class M_Queue_Self2(
    val queq_self_service_id: Int,
    val code: String,
    val name: String? = "",
    val desc: String,
    val queue_type_id: Int,
    val station_id: Int,
    val room_id: Int,
    val font_color: String,
    val icon_url: String,
    val customer_level_id: Int,
    var isSelect: Boolean = false
) {
}
