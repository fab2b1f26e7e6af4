/*
 * Holds a printer's name and a mutable flag marking it selected.
 */
package com.mivovel.hospital.models

data class Printer (
    var name: String,
    var isSelect: Boolean)
