/*
 * Serializable wrapper holding a list of LanguageConfig entries.
 */
package com.mivovel.hospital.models

import java.io.Serializable

data class DataConfigLanguageHospital(
        var lang: ArrayList<LanguageConfig>
): Serializable
{
}
