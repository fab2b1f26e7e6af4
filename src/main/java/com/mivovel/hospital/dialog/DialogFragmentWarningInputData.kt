/*
 * Shows a full-screen warning dialog fragment with a transparent window background. Its title,
 * detail and OK label come from the input texts in GlobalVar.dataLanguage, and tapping OK
 * dismisses it.
 */
package com.mivovel.hospital.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.mivovel.hospital.models.DataConfigLanguage
import com.mivovel.hospital.selfservice.R
import com.pridatia.helper.GlobalVar

import kotlin.properties.Delegates

import timber.log.Timber

class DialogFragmentWarningInputData : DialogFragment() {

    /**
     * Delegates.notNull throws if this is read before onViewCreated assigns it.
     */
    private var string: DataConfigLanguage by Delegates.notNull()

    override fun onStart() {
        super.onStart()
        // In onStart the dialog's window exists, so it is stretched to fill both width and height;
        // the nullable chain skips this when there is no dialog.
        this.dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // A transparent window background lets the inflated layout's own background show instead
        // of the default dialog frame.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return inflater.inflate(R.layout.dialog_warning_input_data, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        Timber.d("DialogFragmentSelectServer : 1")
        string = GlobalVar.dataLanguage

        requireView().findViewById<TextView>(R.id.textWarning).text = string.input.warning_input
        requireView().findViewById<TextView>(R.id.textWarningDetail)
            .text = string.input.warning_input_detail
        requireView().findViewById<TextView>(R.id.textOK).text = string.input.warning_input_ok
        requireView().findViewById<TextView>(R.id.textOK).setOnClickListener {

            dismiss()
        }
    }
}
