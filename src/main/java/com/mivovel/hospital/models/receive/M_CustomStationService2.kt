package com.mivovel.hospital.models.receive

/**
 * name and icon_url are the nullable fields, and name defaults to an empty string; isSelect and
 * isChild are mutable and start false.
 */
data class M_CustomStationService2 (
	val station_id: Int,
	val station_code: String,
	val station_name: String,
	val queq_self_service_id: Int,
	val code: String,
	val name: String? = "",
	val desc: String,
	val queue_type_id: Int,
	val room_id: Int,
	val font_color: String,
	val icon_url: String?,
	val customer_level_id: Int,
	var isSelect: Boolean = false,
	var isChild: Boolean = false
)
