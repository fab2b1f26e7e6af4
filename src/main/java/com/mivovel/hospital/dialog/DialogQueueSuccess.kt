/*
 * Shows a non-cancelable dialog, built in its init block, announcing that a queue was submitted,
 * with title and detail from the language config. The class wires no button or timer to close it.
 */
package com.mivovel.hospital.dialog

import android.app.Activity
import android.app.Dialog
import android.view.ViewGroup
import android.widget.TextView

import com.mivovel.hospital.getDataConfigLanguage
import com.mivovel.hospital.selfservice.R

class DialogQueueSuccess(var activity: Activity) : Dialog(activity) {

    init {
        setContentView(R.layout.dialog_add_queue_success)
        window!!.decorView.setBackgroundResource(android.R.color.transparent)

        val dataConfigLanguage = getDataConfigLanguage(activity = this.activity)

        findViewById<TextView>(R.id.tv_add_queq).text = dataConfigLanguage.main.submit_queue_complete
        findViewById<TextView>(R.id.tv_des_queq).text = dataConfigLanguage.main.detail_submit_queue_complete

        window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // With cancel disabled, the back key and outside taps do not close it.
        setCancelable(false)
    }

}
