package com.mivovel.hospital.dialog

import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.fragment.app.DialogFragment
import com.mivovel.hospital.getDataConfigLanguage
import com.mivovel.hospital.selfservice.R
import com.pridatia.helper.GlobalVar

/**
 * The language list of the home screens, with the logout dialog and, while GlobalVar.showPrinter,
 * the printer choice, each opened on the back stack.
 */
class LanguageFragmentHome : LanguageFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val logout = view.findViewById<Button>(R.id.btLogout)
        // The logout button is shown only in this subclass. The base list leaves it as the layout
        // defines it.
        logout.visibility = View.VISIBLE
        logout.text = getDataConfigLanguage(requireActivity()).main.logout
        logout.setOnClickListener { open(DialogFragmentLogout()) }
        // Without showPrinter, the printer button keeps its layout visibility and gets no click
        // handler.
        if (GlobalVar.showPrinter) {
            val printer = view.findViewById<Button>(R.id.btPrinter)
            printer.visibility = View.VISIBLE
            printer.setOnClickListener { open(DialogPrinter()) }
        }
    }

    private fun open(dialog: DialogFragment) {
        // addToBackStack lets Back or a pop close the dialog and return to the list. With a null
        // tag the dialog cannot be found by tag.
        dialog.show(parentFragmentManager.beginTransaction().addToBackStack(null), null)
    }
}
