/*
 * Carries a language list plus a return code and message, all defaulting to empty.
 */
package com.mivovel.hospital.models.receive

data class LanguageResponse (
    val lstLanguage: MutableList<LstLanguage> = mutableListOf(),
    val return_code: String = "",
    val return_message: String = ""
)
