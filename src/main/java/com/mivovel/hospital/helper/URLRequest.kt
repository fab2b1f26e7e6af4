/*
 * Supplies the base URLs of the Authen and SelfService APIs. It picks the SIT, UAT or production
 * host from GlobalVar.serverMode each time a property is read. withHost can then replace the
 * scheme and host with a value from a system property. The hospital config URL is built from the
 * Authen one by swapping the Authen segment for Config.
 */
package com.mivovel.hospital.helper

import com.pridatia.helper.GlobalVar

open class URLRequest {

    companion object {
        /**
         * Each base ends in "/Authen/" or "/SelfService/"; endpointConfigHospital depends on the
         * "/Authen/" segment being present.
         */
        private const val ENDPOINT_SIT_AUTHEN = "https://api-sit.hospital-service.example/Hospital20_V2/Authen/"
        private const val ENDPOINT_UAT_AUTHEN = "https://api-uat.hospital-service.example/Hospital20_V2/Authen/"
        private const val ENDPOINT_PRODUCTION_AUTHEN = "https://api.hospital-service.example/Hospital20_V2/Authen/"

        private const val ENDPOINT_SIT_SELF_SERVICE = "https://api-sit.hospital-service.example/Hospital20_V2/SelfService/"
        private const val ENDPOINT_UAT_SELF_SERVICE = "https://api-uat.hospital-service.example/Hospital20_V2/SelfService/"
        private const val ENDPOINT_PRODUCTION_SELF_SERVICE = "https://api.hospital-service.example/Hospital20_V2/SelfService/"

        /**
         * The setting "hospital.api.host" (a system property, such as http://127.0.0.1:8080) takes
         * the place of each endpoint's scheme and host; unset, the hosts above stay.
         */
        private fun withHost(endpoint: String): String {
            val host = System.getProperty("hospital.api.host") ?: return endpoint
            return host + endpoint.substring(endpoint.indexOf('/', "https://".length))
        }

        /**
         * The hospital's language list, beside Authen/ on the same server; the links in it name
         * each language's file.
         */
        val endpointConfigHospital: String
            get() = endpointAuthen.replace("/Authen/", "/Config/") + "hp/language.json"

        /**
         * Any serverMode other than SIT or UAT falls through to production. Nothing is cached, so
         * a mode change takes effect on the next read.
         */
        val endpointAuthen: String
            get() = withHost(if (GlobalVar.serverMode == Constant.SERVER_SIT) {
                ENDPOINT_SIT_AUTHEN
            } else if (GlobalVar.serverMode == Constant.SERVER_UAT) {
                ENDPOINT_UAT_AUTHEN
            } else {
                ENDPOINT_PRODUCTION_AUTHEN
            })

        val endpointSelfService: String
            get() = withHost(if (GlobalVar.serverMode == Constant.SERVER_SIT) {
                ENDPOINT_SIT_SELF_SERVICE
            } else if (GlobalVar.serverMode == Constant.SERVER_UAT) {
                ENDPOINT_UAT_SELF_SERVICE
            } else {
                ENDPOINT_PRODUCTION_SELF_SERVICE
            })

    }

}
