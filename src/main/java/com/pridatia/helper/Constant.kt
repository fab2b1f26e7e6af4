package com.pridatia.helper

class Constant{
    companion object {

        val REQUEST_CODE_DEFAULT = 0

        // Preferences
        val PREF_SELFSERVICE = "selfservice"
        /**
         * Preference key names; changing one makes values stored under the old key unreadable.
         */
        val PREF_USER_TOKEN = "user_token"
        val PREF_IS_CONNECT_PRINTER = "isConnectPrinter"
        val PREF_PROFILE = "profile"
        val PREF_PARAMETERS = "parameters"

        // Server Mode
        var PREF_SERVER_MODE = "server_mode"
        /**
         * Compared against GlobalVar.serverMode by exact, case-sensitive string match in
         * URLRequest.
         */
        val SERVER_SIT = "SIT"
        val SERVER_UAT = "UAT"
        val SERVER_PRODUCTION = "PRODUCTION"
        val ROOMNAME = "ROOMNAME"
    }
}
