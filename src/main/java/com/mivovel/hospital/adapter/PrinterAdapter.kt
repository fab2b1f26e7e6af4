/*
 * Lists the printers from GlobalVar.dataPrinter in the language row layout, colouring the selected
 * one. A tap replaces the global printer list with a two-entry list that marks either Bixolon or
 * SunmiK1 as selected. It then calls printerInterface on the host when the host is one of two
 * supported activity types.
 */
package com.mivovel.hospital.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.mivovel.hospital.models.Printer
import com.mivovel.hospital.selfservice.ActivityStationService
import com.mivovel.hospital.selfservice.InputDataActivity
import com.mivovel.hospital.selfservice.R
import com.pridatia.helper.GlobalVar

import kotlin.properties.Delegates

import timber.log.Timber

class PrinterAdapter(val activity: Activity) : RecyclerView.Adapter<PrinterAdapter.ItemHolder>() {

    /**
     * Read once in init, so GlobalVar.dataPrinter must be non-null at construction. Clicks assign
     * a new list to the global and leave this one unchanged.
     */
    private var dataPrinter: ArrayList<Printer> by Delegates.notNull()

    init {
        dataPrinter = GlobalVar.dataPrinter!!
    }
    inner class ItemHolder(view: View) : RecyclerView.ViewHolder(view) {
        val textLang: TextView = view.findViewById(R.id.txtLang)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.item_language, parent, false)
        return ItemHolder(view)
    }

    override fun getItemCount(): Int {
        return dataPrinter.size
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        Timber.e("dataPrinter : ${dataPrinter[position].name} , ${dataPrinter[position].isSelect}")

        holder.textLang.text = dataPrinter[position].name
        // The isSelect flag alone decides the colour, so every entry flagged true is highlighted.
        if (dataPrinter[position].isSelect) {
            holder.textLang.setTextColor(activity.resources.getColor(R.color.colorSubmitLogin))
        } else {
            holder.textLang.setTextColor(activity.resources.getColor(R.color.colorBlack))
        }
        holder.textLang.setOnClickListener {
            // Any name other than Bixolon selects SunmiK1. For example, tapping SunmiK1 yields
            // Bixolon false and SunmiK1 true. The new list always holds these two entries in this
            // order.
            if (dataPrinter[position].name == "Bixolon") {
                GlobalVar.dataPrinter =
                    arrayListOf(Printer("Bixolon", true),Printer("SunmiK1", false))
            } else {
                GlobalVar.dataPrinter =
                    arrayListOf(Printer("Bixolon", false),Printer("SunmiK1", true))
            }
            // Hosts other than these two activities get the new global list but no callback.
            if (activity is ActivityStationService) {
                activity.printerInterface()
            } else if (activity is InputDataActivity) {
                activity.printerInterface()
            }
        }
    }
}
