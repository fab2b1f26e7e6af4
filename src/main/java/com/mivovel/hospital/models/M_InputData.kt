/*
 * Holds one reassignable ArrayList of ListData, so callers can change both the reference and its
 * contents.
 */
package com.mivovel.hospital.models

data class M_InputData (
    var listData: ArrayList<ListData>
)
