/*
 * Holds a queue submission request, with one mutable property per constructor parameter and no
 * defaults.
 */
package com.mivovel.hospital.models.request

class M_RequestSubmitQueue(var citizen_id: String, var queue_type_id: Int, var station_id: Int, var room_id: Int, var lang: String, var code: String, var customer_level_id: Int, var ref_number_hn: String, var ref_number_vn: String, var phone_num: String) {
}
