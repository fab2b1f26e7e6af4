/*
 * Holds eleven strings, and all of them must be given at construction.
 */
package com.mivovel.hospital.models

/**
 * Each warning_ field has a matching _ok field, giving three pairs next to five single strings.
 */
data class Login(
    var username: String,
    var password: String,
    var pincode: String,
    var login: String,
    var warning_connect_internet: String,
    var warning_connect_internet_ok: String,
    var warning_all_information: String,
    var warning_all_information_ok: String,
    var warning_information_correct: String,
    var warning_information_correct_ok: String,
    var required: String
)
