/*
 * Stand-in for the kotlin-android-extensions synthetic views of layout activity_station_service:
 * the compiler plugin does not load in kotlin-maven-plugin, so each view is a findViewById on its id.
 */
package kotlinx.android.synthetic.main.activity_station_service

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mivovel.hospital.HeaderLayout
import com.mivovel.hospital.selfservice.R

/**
 * Looked up on every access; the plugin caches views.
 */
val Activity.headerStation: HeaderLayout get() = findViewById(R.id.headerStation)
val Activity.ivBack: ImageView get() = findViewById(R.id.ivBack)
val Activity.ivPlaceLogo: ImageView get() = findViewById(R.id.ivPlaceLogo)
val Activity.tvTxtPleaseSelectQueue: TextView get() = findViewById(R.id.tvTxtPleaseSelectQueue)
val Activity.rvStation: RecyclerView get() = findViewById(R.id.rvStation)
val Activity.layoutSubmitQueue: TextView get() = findViewById(R.id.layoutSubmitQueue)
