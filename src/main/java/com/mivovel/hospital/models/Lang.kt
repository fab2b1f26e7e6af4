/*
 * Holds four strings for one language, each empty by default.
 */
package com.mivovel.hospital.models

data class Lang(
    var code : String = "",
    var label : String = "",
    var link : String = "",
    var version : String = ""
)
