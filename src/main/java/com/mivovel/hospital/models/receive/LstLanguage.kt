/*
 * Pairs a language code with its display name, both defaulting to empty strings.
 */
package com.mivovel.hospital.models.receive

data class LstLanguage (
    val language_code: String = "",
    val language_name: String = ""
)
