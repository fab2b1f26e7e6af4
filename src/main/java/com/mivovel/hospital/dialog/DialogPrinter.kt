/*
 * Shows a dialog fragment with a vertical list of printers, whose rows come from a PrinterAdapter
 * built with the host activity. A back button dismisses it, and an RxJava timer pops the back
 * stack after 15 seconds. onDestroyView disposes the timer so it does not fire after the view is
 * destroyed.
 */
package com.mivovel.hospital.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.mivovel.hospital.adapter.PrinterAdapter
import com.mivovel.hospital.selfservice.R

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

/**
 * Lists printers through PrinterAdapter, which is built from the host activity.
 */
class DialogPrinter : DialogFragment() {

    private var disposable: Disposable? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_printer, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<RecyclerView>(R.id.recyclerPrinter).layoutManager =
            LinearLayoutManager(requireActivity())
        requireView().findViewById<RecyclerView>(R.id.recyclerPrinter).adapter =
            PrinterAdapter(activity = requireActivity())

        // Back closes through dismiss, while the timeout closes through popBackStack, so the two
        // close paths differ.
        requireView().findViewById<Button>(R.id.back).setOnClickListener {
            dismiss()
        }

        // Close the dialog automatically after 15 seconds
        disposable?.dispose()
        // The timer emits once on a new thread and is observed on the main thread, where the
        // fragment manager is touched. The safe call skips the pop if the fragment has no manager.
        disposable = Observable
            .timer(15000L, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {

                fragmentManager?.popBackStack()
            }

    }

    override fun onDestroyView() {
        disposable?.dispose()
        super.onDestroyView()
    }
}
