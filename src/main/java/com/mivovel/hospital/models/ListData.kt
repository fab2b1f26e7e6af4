/*
 * Holds text, ref, is_require and an InputType, and every field must be given at construction.
 */
package com.mivovel.hospital.models

data class ListData(
    var text: String,
    var ref: String,
    var is_require: Boolean,
    var inputType: InputType
)
