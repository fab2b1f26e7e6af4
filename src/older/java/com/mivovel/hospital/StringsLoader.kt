package com.mivovel.hospital

import android.content.Context
import dev.b3nedikt.restring.Restring
import java.util.Locale

class StringsLoader(context: Context) : Restring.StringsLoader {

    /**
     * "zh-Hant" is parsed as a language tag, so Traditional Chinese is "zh" with the Hant script.
     */
    override val locales: List<Locale> = listOf(
        Locale("th"),
        Locale("en"),
        Locale.CHINESE,
        Locale.forLanguageTag("zh-Hant"),
        Locale("ja"),
        Locale("lo")
    )
}
