/*
 * Helpers shared by the screens: reading the current language's texts from GlobalVar, and closing
 * the soft keyboard from an activity.
 */
package com.mivovel.hospital

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.mivovel.hospital.models.DataConfigLanguage
import com.pridatia.helper.GlobalVar

/**
 * The screen texts of the current language (GlobalVar.langCode), as last downloaded.
 */
fun getDataConfigLanguage(activity: Context): DataConfigLanguage {
    return GlobalVar.dataLanguage
}

/**
 * JvmName is needed because this receiver form would otherwise compile to the same static
 * getDataConfigLanguage(Context) in ExtensionsKt as the function above.
 */
@JvmName("dataConfigLanguageOf")
fun Context.getDataConfigLanguage(): DataConfigLanguage = getDataConfigLanguage(this)

fun Activity.hideKeyboard() {
    // With nothing focused, a new View is created so the call still has a view to take a window
    // token from.
    val view = currentFocus ?: View(this)
    (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(view.windowToken, 0)
}
