/*
 * A Robolectric test that the app's launcher entry is ActivityLogin. Once that screen is built and
 * shown, it checks that the screen has the three input fields, the login button, and a version
 * label.
 */
package com.mivovel.hospital

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.mivovel.hospital.selfservice.ActivityLogin
import com.mivovel.hospital.selfservice.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun launcherActivityShowsTheLoginScreen() {
        val context = RuntimeEnvironment.getApplication()
        // The launch intent comes from the manifest's launcher entry. The !! fails the test if
        // there is none.
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        assertEquals(ActivityLogin::class.java.name, intent.component!!.className)
        // The class is loaded from the intent's name, so the screen built is the one the launcher
        // would start.
        @Suppress("UNCHECKED_CAST")
        val activity = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent)
            .setup().get()
        for (id in listOf(R.id.etUsername, R.id.etPassword, R.id.etPincode)) assertNotNull(activity.findViewById<EditText>(id))
        assertNotNull(activity.findViewById<Button>(R.id.btLogin))
        // startsWith allows text after the version number, such as a server mode.
        assertTrue(activity.findViewById<TextView>(R.id.tvVersion).text.startsWith("Version 1.0"))
    }
}
