/*
 * Display strings for data input: a prompt, label and hint pairs for citizen ID, HN reference, VN
 * reference and phone number, an OK label, and warning texts.
 */
package com.mivovel.hospital.models

data class Input(
        var please_input_data: String,
        var citizen_id: String,
        var citizen_id_hint: String,
        var ref_number_hn: String,
        var ref_number_hn_hint: String,
        var ref_number_vn: String,
        var ref_number_vn_hint: String,
        var phone_num: String,
        var phone_num_hint: String,
        var ok: String,
        var warning_input: String,
        var waring_input_data: String,
        var warning_input_detail: String,
        var warning_input_ok: String
)
