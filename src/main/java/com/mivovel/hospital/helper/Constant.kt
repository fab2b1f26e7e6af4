/*
 * Holds shared values as companion fields: integer request codes, string preference keys, and the
 * three server mode names that URLRequest compares against the current mode.
 */
package com.mivovel.hospital.helper

class Constant{
    companion object {

        /**
         * Each request code is a distinct integer, so a result handler can tell the three apart.
         */
        val REQUEST_CODE_DEFAULT = 0
        val REQUEST_CODE_RE_LOGIN = 1001
        val REQUEST_STATION_SERVCE = 1002

        // Preferences
        val PREF_SELFSERVICE = "selfservice"
        val PREF_USER_TOKEN = "user_token"
        val PREF_IS_CONNECT_PRINTER = "isConnectPrinter"
        val PREF_PROFILE = "profile"
        val PREF_PARAMETERS = "parameters"
        val PREF_IS_CONNECT_SUNMI = "isConnectPrinterSunmi"
        val LANG_CODE = "lang_code"
        val VERSION = "version"
        val DATA_CONFIG_HOSPITAL = "data_config_hospital"
        val DATA_CONFIG_LANGUAGE = "data_config_language"
        val DATA_PRINTER = "data_printer"
        val STATUS_PRINTER = "status_printer"

        // Server Mode
        var PREF_SERVER_MODE = "server_mode"
        /**
         * These names are matched by case-sensitive string equality, so a stored mode must use
         * exactly these upper-case spellings.
         */
        val SERVER_SIT = "SIT"
        val SERVER_UAT = "UAT"
        val SERVER_PRODUCTION = "PRODUCTION"
        val ROOMNAME = "ROOMNAME"
    }
}
