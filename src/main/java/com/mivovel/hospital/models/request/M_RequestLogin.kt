/*
 * Carries login credentials, station code and language; staff_type starts at 42.
 */
package com.mivovel.hospital.models.request

class M_RequestLogin(var login_name: String, var password: String, var station_code: String, var lang: String) {
    var staff_type: Int = 42
}
