package com.mivovel.hospital.helper

import com.pridatia.helper.GlobalVar

open class URLRequest {

    companion object {
        /**
         * Every endpoint ends in "/", so relative paths appended to it must not start with one.
         */
        private const val ENDPOINT_SIT_AUTHEN = "https://api-sit.hospital-service.example/Hospital20_V2/Authen/"
        private const val ENDPOINT_UAT_AUTHEN = "https://api-uat.hospital-service.example/Hospital20_V2/Authen/"
        private const val ENDPOINT_PRODUCTION_AUTHEN = "https://api.hospital-service.example/Hospital20_V2/Authen/"

        private const val ENDPOINT_SIT_SELF_SERVICE = "https://api-sit.hospital-service.example/Hospital20_V2/SelfService/"
        private const val ENDPOINT_UAT_SELF_SERVICE = "https://api-uat.hospital-service.example/Hospital20_V2/SelfService/"
        private const val ENDPOINT_PRODUCTION_SELF_SERVICE = "https://api.hospital-service.example/Hospital20_V2/SelfService/"

        fun getEndpointAuthen() : String {
            // Any serverMode other than SIT or UAT, including an unset one, selects production.
            return if (GlobalVar.serverMode == Constant.SERVER_SIT) {
                ENDPOINT_SIT_AUTHEN
            } else if (GlobalVar.serverMode == Constant.SERVER_UAT) {
                ENDPOINT_UAT_AUTHEN
            } else {
                ENDPOINT_PRODUCTION_AUTHEN
            }
        }

        fun getEndpointSelfService() : String {
            return if (GlobalVar.serverMode == Constant.SERVER_SIT) {
                ENDPOINT_SIT_SELF_SERVICE
            } else if (GlobalVar.serverMode == Constant.SERVER_UAT) {
                ENDPOINT_UAT_SELF_SERVICE
            } else {
                ENDPOINT_PRODUCTION_SELF_SERVICE
            }
        }

    }

}
