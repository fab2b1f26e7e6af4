/*
 * Shows a title-less, non-cancelable dialog that pre-fills an edit field with the command passed
 * to the constructor and shows the logged-in user name from GlobalVar.profile. A caller registers
 * an OnDialogDismissListener through setDialogDismissListener. The back button reports an empty
 * string and the send button reports the field's current text, and in both cases the dialog closes
 * only after the listener has been notified. With no listener set, taps on either button do
 * nothing and the dialog stays open.
 */
package com.mivovel.hospital.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView

import com.mivovel.hospital.selfservice.R
import com.pridatia.helper.GlobalVar

class DialogCommand(var activity: Activity, var logout_command: String) : Dialog(activity), View.OnClickListener {

    private var mOnDismissListener: OnDialogDismissListener? = null

    interface OnDialogDismissListener {

        fun onDismiss(command: String)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_command)
        // The transparent decor background lets the layout's own shape show, and the window is
        // sized full width with wrapped height.
        window!!.decorView.setBackgroundResource(android.R.color.transparent)
        window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        setCancelable(false)

        findViewById<TextView>(R.id.user_name).text = "Username Login: ${GlobalVar.profile.user_name}"
        findViewById<EditText>(R.id.etCommand).setText(logout_command)

        findViewById<ImageButton>(R.id.btBack)?.setOnClickListener(this)
        findViewById<Button>(R.id.btSend)?.setOnClickListener(this)

    }

    fun setDialogDismissListener(listener: OnDialogDismissListener) {
        mOnDismissListener = listener
    }

    override fun onClick(v: View) {

        // Buttons are told apart by comparing the clicked view with a fresh lookup of each id.
        if (v == findViewById<ImageButton>(R.id.btBack)) {
            if (mOnDismissListener != null) {
                mOnDismissListener!!.onDismiss("")
                dismiss()
            }
        } else if (v == findViewById<Button>(R.id.btSend)) {
            if (mOnDismissListener != null) {
                val text = findViewById<EditText>(R.id.etCommand)
                mOnDismissListener!!.onDismiss(text?.text.toString())
                dismiss()
            }
        }
    }
}
