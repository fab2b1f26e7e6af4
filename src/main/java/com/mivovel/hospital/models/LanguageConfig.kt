/*
 * Has the same four string fields as Lang, but in the order code, label, version, link, so
 * positional arguments differ.
 */
package com.mivovel.hospital.models

data class LanguageConfig(
    var code: String = "",
    var label: String = "",
    var version: String = "",
    var link: String = ""
)
