/*
 * RecyclerView adapter that shows one button for each string in dataList, inflating item_language
 * for each row. Tapping a button passes that row's string to the given MyInterface's bar method.
 */
package com.mivovel.hospital.adapter

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.mivovel.hospital.selfservice.R

class AbapterLanguage(private var activity: Activity,
                      private var dataList: Array<String> ,
                      val onClickListener: MyInterface): RecyclerView.Adapter<AbapterLanguage.ItemHolder>(){

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {

        // runOnUiThread runs the block at once when already on the UI thread, where RecyclerView
        // normally binds. data is read into a local so the click reports the string for this
        // position.
        activity.runOnUiThread {
            val data  = dataList[position]

            holder.kuybuton.text = data
            holder.kuybuton.setOnClickListener {
                onClickListener.bar(data)
            }

        }
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_language,parent,false)
        return ItemHolder(itemView)
    }

    /**
     * item_language must contain a Button with id fffff for this lookup to succeed.
     */
    inner class ItemHolder(view: View) : RecyclerView.ViewHolder(view) {
          var kuybuton: Button =  view.findViewById(R.id.fffff)

    }


}
