/*
 * An in-memory map shared across the process, plus two fixed key names; contents vanish when the
 * process ends.
 */
package com.pridatia.helper

object SavedInstance {
    var map: HashMap<String, Any?> = HashMap<String, Any?>()
    private var KEY_PROFILE = "PROFILE"
    private var KEY_CURRENT_JOB = "CURRENT_JOB"
    fun getKEY_PROFILE(): String? {
        return KEY_PROFILE
    }

    fun getKEY_CURRENT_JOB(): String? {
        return KEY_CURRENT_JOB
    }
}
