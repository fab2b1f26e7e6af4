/*
 * Holds a flat set of mutable display, receipt and printing settings, each preset with a default
 * so an instance is usable before any value is assigned.
 */
package com.mivovel.hospital.models.receive

import com.mivovel.hospital.models.ListData

class M_Parameters {
    /**
     * Colors are hex strings in #RRGGBB form, and the first three default to the same value.
     */
    var queue_font_color: String = "#07437d"
    var title_font_color: String = "#07437d"
    var title_and_queue_color: String = "#07437d"
    var title_depasment_color: String = "#585759"
    var text_heading: String = "กรุณากดเลือกประเภทบัตรคิว"
    var logout_command: String = "Logout"
    /**
     * Some visibility switches, here and at queq_logo and screen_display_station, are strings
     * preset to "show", while others such as receipt_show_department are Booleans.
     */
    var receipt_show_room: String = "show"
    var receipt_show_department: Boolean = true
    var receipt_show_qrcode: Boolean = true
    var receipt_comment_line1: String = ""
    var receipt_comment_line2: String = ""
    var receipt_comment_room: String = ""
    var receipt_wait_queue: Boolean = true
    var receipt_amount: Int = 2
    var receipt_style: String = "normal"
    var station_service: String = ""
    var bottom_img: String = ""
    var bottom_text: String = ""
    var lang_code: String = "th"
    var print_barcode: Boolean = false
    var print_amount: Int = 2
    /**
     * Lists start empty rather than null, so they can be iterated without null checks.
     */
    var mRoomList: ArrayList<M_Room> = arrayListOf()
    var mStationServiceList: ArrayList<String> = arrayListOf()
    var input: String = ""
    var input_require: String = ""
    var inputData: ArrayList<ListData> = arrayListOf()
    var queq_logo: String = "show"
    var print_user = false
    var screen_display_station: String = "show"
}
