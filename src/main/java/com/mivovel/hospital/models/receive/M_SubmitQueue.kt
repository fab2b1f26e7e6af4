package com.mivovel.hospital.models.receive

import android.os.Parcelable

/**
 * Built with two empty strings passed to M_Result; queue_waiting defaults to 0 when a caller omits
 * it.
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
}
