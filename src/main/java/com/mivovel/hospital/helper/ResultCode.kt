/*
 * Three shared integer result codes: back, re-login and logout.
 */
package com.mivovel.hospital.helper

object ResultCode {

    const val BACK = 2000
    const val RE_LOGIN = 3000
    const val LOGOUT = 3001
}
