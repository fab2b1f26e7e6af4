/*
 * Picks base URLs for the authentication and self-service APIs from the global server mode. Each
 * getter reads GlobalVar.serverMode when it is called, so changing the mode affects only later
 * calls, and a URL already returned stays as it was.
 */
package com.pridatia.helper

import com.mivovel.hospital.helper.Constant

class URLRequest {

    companion object {

        // Production
        private val ENDPOINT_PRODUCTION_AUTHEN =
            "https://api6.hospital-api.example/Hospital20_V2/Authen/"
        private val ENDPOINT_PRODUCTION_SELF_SERVICE =
            "https://api6.hospital-api.example/Hospital20_V2/SelfService/"

        // UAT
        private val ENDPOINT_UAT_AUTHEN =
            "https://api6-uat.hospital-api.example/Hospital20_V2/Authen/"
        private val ENDPOINT_UAT_SELF_SERVICE =
            "https://api6-uat.hospital-api.example/Hospital20_V2/SelfService/"

        // SIT
        private val ENDPOINT_SIT_AUTHEN =
            "https://api6-sit.hospital-api.example/AppHospital20_V2/Authen/"
        /**
         * The SIT URLs differ from UAT and production in their path segment as well as their host.
         */
        private val ENDPOINT_SIT_SELF_SERVICE =
            "https://api6-sit.hospital-api.example/AppHospital20_V2/SelfService/"

        /**
         * For example, mode "UAT" returns the UAT Authen URL and "SIT" the SIT one, while any
         * other value, including lower-case "uat", falls through to production.
         */
        fun getEndpointAuthen(): String {
            return when {
                GlobalVar.serverMode == Constant.SERVER_SIT -> ENDPOINT_SIT_AUTHEN
                GlobalVar.serverMode == Constant.SERVER_UAT -> ENDPOINT_UAT_AUTHEN
                else -> ENDPOINT_PRODUCTION_AUTHEN
            }
        }


        /**
         * Uses the same mode checks as getEndpointAuthen, so for a given mode both getters return
         * URLs for the same environment.
         */
        fun  getEndpointSelfService(): String {
            return when {
                GlobalVar.serverMode == Constant.SERVER_SIT -> ENDPOINT_SIT_SELF_SERVICE
                GlobalVar.serverMode == Constant.SERVER_UAT -> ENDPOINT_UAT_SELF_SERVICE
                else -> ENDPOINT_PRODUCTION_SELF_SERVICE
            }
        }

    }

}
