/*
 * Stand-in for the kotlin-android-extensions synthetic views of layout activity_input_data: the
 * compiler plugin does not load in kotlin-maven-plugin, so each view is a findViewById on its id.
 */
package kotlinx.android.synthetic.main.activity_input_data

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mivovel.hospital.HeaderLayout
import com.mivovel.hospital.selfservice.R

/**
 * Looked up on every access; the plugin's properties cache views.
 */
val Activity.headerInput: HeaderLayout get() = findViewById(R.id.headerInput)
val Activity.imgLogo: ImageView get() = findViewById(R.id.imgLogo)
val Activity.tvPlaceName: TextView get() = findViewById(R.id.tvPlaceName)
val Activity.tvTxtPleaseInputData: TextView get() = findViewById(R.id.tvTxtPleaseInputData)
val Activity.recyclerInputData: RecyclerView get() = findViewById(R.id.recyclerInputData)
val Activity.textConfirm: TextView get() = findViewById(R.id.textConfirm)
val Activity.tvVersion: TextView get() = findViewById(R.id.tvVersion)
