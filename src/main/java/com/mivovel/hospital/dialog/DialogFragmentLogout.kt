/*
 * Shows a logout confirmation fragment with the user name, labels taken from the language config,
 * and a command field. On submit, the typed text either changes printer visibility in
 * GlobalVar.showPrinter or is passed as a logout command to the host activity's
 * logoutDialogFragment. After either path, the fragment pops the back stack. An RxJava timer also
 * pops it after 15 seconds if nothing is tapped, and onDestroyView disposes that timer.
 */
package com.mivovel.hospital.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.mivovel.hospital.getDataConfigLanguage
import com.mivovel.hospital.hideKeyboard
import com.mivovel.hospital.selfservice.ActivityStationService
import com.mivovel.hospital.selfservice.InputDataActivity
import com.mivovel.hospital.selfservice.R
import com.pridatia.helper.GlobalVar

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

/**
 * The host activity is checked by type on submit.
 */
class DialogFragmentLogout : DialogFragment() {

    private var disposable: Disposable? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.layout_fragment_logout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val dataConfigLanguage = getDataConfigLanguage(context!!)

        requireView().findViewById<TextView>(R.id.user_name).text = GlobalVar.profile.user_name
        requireView().findViewById<TextView>(R.id.textView).text = dataConfigLanguage.main.confirm_logout
        requireView().findViewById<EditText>(R.id.etCommand).hint = dataConfigLanguage.main.command
        requireView().findViewById<Button>(R.id.backLogout).text = dataConfigLanguage.main.cancel_logout
        requireView().findViewById<Button>(R.id.submitLogout).text = dataConfigLanguage.main.confirm_logout
        // Cancel leaves GlobalVar untouched and only pops the back stack.
        requireView().findViewById<Button>(R.id.backLogout).setOnClickListener {
            fragmentManager?.popBackStack()
        }
        requireView().findViewById<Button>(R.id.submitLogout).setOnClickListener {

            requireActivity().hideKeyboard()

            // The check trims the text and looks for "set printer" anywhere, but the when compares
            // the untrimmed text exactly. So " set printer show" or "set printer on" enters this
            // branch yet changes nothing, and no logout is requested.
            if(requireView().findViewById<EditText>(R.id.etCommand).text.toString().trim().contains("set printer"))run {
                when(requireView().findViewById<EditText>(R.id.etCommand).text.toString()){
                    "set printer show" -> run {
                        GlobalVar.showPrinter = true
                    }
                    "set printer hide" -> run {
                        GlobalVar.showPrinter = false
                    }
                }
            }else run {
                // Only ActivityStationService and InputDataActivity receive the command. Under any
                // other host the text is dropped, but the fragment still closes.
                if (activity is ActivityStationService) {
                    (activity as ActivityStationService).logoutDialogFragment(
                        requireView().findViewById<EditText>(
                            R.id.etCommand
                        ).text.toString().trim()
                    )

                } else if (activity is InputDataActivity) {
                    (activity as InputDataActivity).logoutDialogFragment(requireView().findViewById<EditText>(R.id.etCommand).text.toString().trim())
                }
            }

            fragmentManager?.popBackStack()

        }

        // Close the dialog automatically after 15 seconds
        disposable?.dispose()
        // The previous timer was disposed just before, so at most one timer per fragment is
        // pending. It emits once on a new thread, and the pop runs on the main thread; if
        // fragmentManager is null, nothing happens.
        disposable = Observable
            .timer(15000L, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {

                fragmentManager?.popBackStack()
            }

    }

    override fun onDestroyView() {
        // Disposing here keeps the timer from popping the back stack after the view is gone, for
        // example when the user already submitted within the 15 seconds.
        disposable?.dispose()
        super.onDestroyView()
    }
}
