/*
 * Language configuration grouping a version with login, input, main and print sections.
 */
package com.mivovel.hospital.models

data class DataConfigLanguage(
        var version: String,
        var login: Login,
        var input: Input,
        var main: Main,
        var print: Print
)
