/*
 * Holds a list of Lang entries, empty by default rather than null.
 */
package com.mivovel.hospital.models

data class JsonLanguageResponse(
    var lang : List<Lang> = arrayListOf()
)
