package com.mivovel.hospital

import android.content.Context
import dev.b3nedikt.restring.Restring
import java.util.Locale

class StringsLoader(context: Context) : Restring.StringsLoader {

    /**
     * Locale("zh-Hant") is built from the constructor, not parsed as a language tag, so its
     * language field holds that whole string rather than "zh" with a script.
     */
    override val locales: List<Locale> = listOf(
        Locale("th"),
        Locale("en"),
        Locale.CHINESE,
        Locale("zh-Hant"),
        Locale("ja"),
        Locale("lo")
    )
}
