/*
 * Builds a non-cancelable dialog in its init block that shows the given error text and button
 * label, and wires the OK button to the callback.
 */
package com.mivovel.hospital.dialog

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import com.mivovel.hospital.getDataConfigLanguage
import com.mivovel.hospital.selfservice.R

class DialogErrorMSG(activity: Activity, errorMSG: String, textOk: String, val callBack: () -> Unit) :
    Dialog(activity), View.OnClickListener {

    init {
        setContentView(R.layout.dialog_error_msg)
        window!!.decorView.setBackgroundResource(android.R.color.transparent)
        window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        setCancelable(false)
        getDataConfigLanguage(activity = activity)
        findViewById<TextView>(R.id.tv_err_msg).text = errorMSG
        findViewById<Button>(R.id.btOK).text = textOk
        findViewById<Button>(R.id.btOK).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // callBack runs before dismiss, so the caller acts while the dialog is still showing.
        if (v == findViewById<Button>(R.id.btOK)) {
            callBack()
            dismiss()
        }
    }



}
