/*
 * Callback that AbapterLanguage calls with the tapped row's string.
 */
package com.mivovel.hospital.adapter

interface MyInterface {

    fun bar(code :String)
}
