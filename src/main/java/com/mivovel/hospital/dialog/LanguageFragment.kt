/*
 * A fragment that lists the languages through LanguageAdapter. Its title and cancel button are
 * labeled from the current language's texts. Subclasses call super in onViewCreated and then add
 * their own buttons to the same layout.
 */
package com.mivovel.hospital.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mivovel.hospital.adapter.LanguageAdapter
import com.mivovel.hospital.getDataConfigLanguage
import com.mivovel.hospital.selfservice.R

/**
 * The hospital's languages (LanguageAdapter) and a cancel that pops this fragment off the back
 * stack.
 */
open class LanguageFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_language, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The texts are taken from GlobalVar once, when the view is built.
        val string = getDataConfigLanguage(requireActivity())
        view.findViewById<TextView>(R.id.tvSelectLanguage).text = string.main.select_language
        val recycler = view.findViewById<RecyclerView>(R.id.recyclerLanguage)
        recycler.layoutManager = LinearLayoutManager(requireActivity())
        recycler.adapter = LanguageAdapter(requireActivity())
        val cancel = view.findViewById<Button>(R.id.btCancel)
        cancel.text = string.main.cancel_language
        // Pops the parent manager's top back-stack entry. This closes this fragment when it was
        // added as that entry.
        cancel.setOnClickListener { parentFragmentManager.popBackStack() }
    }
}
