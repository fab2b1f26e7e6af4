/*
 * Shows a mixed list of station headers and their services in a RecyclerView and tracks which
 * service is picked. Each item's isChild flag picks the row form: a service row with a name and a
 * Glide-loaded icon, or a station-name row whose visibility follows a global display setting. A
 * tap on a service row is passed to the registered ClickListener once, until isClick is reset.
 * setSelecter, clearSelecter and getServiceSelect manage the isSelect flag kept on the items
 * themselves and redraw the list.
 */
package com.mivovel.hospital.adapter

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.mivovel.hospital.models.receive.M_CustomStationService2
import com.mivovel.hospital.selfservice.R
import com.pridatia.helper.GlobalVar
import com.thekhaeng.pushdownanim.PushDownAnim

class AdapterStationService(private var activity: Activity, private var dataList: ArrayList<M_CustomStationService2>) :
    RecyclerView.Adapter<AdapterStationService.ItemHolder>() {


    /**
     * Shared by all holders: the first forwarded tap sets it, and later taps are dropped until
     * something sets it back to false.
     */
    var isClick = false
    private var context: Context? = null
    private var clickListener: ClickListener? = null
    private val TAG = "AdapterStationService"


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_station_services, parent, false)
        return ItemHolder(view)
    }

    /**
     * Visibility is set for both row forms on every bind because there is one view type, so a
     * holder can be reused for either form.
     */
    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        activity.runOnUiThread {
            val model = dataList[position]


            if (model.isChild) {
                holder.tvStationName.visibility = View.GONE
                holder.layoutService.visibility = View.VISIBLE
                holder.tvServiceName.text = model.name


                // If parsing queue_font_color throws, the service name falls back to
                // title_and_queue_color.
                try {
                    holder.tvServiceName.setTextColor(Color.parseColor(GlobalVar.parameters.queue_font_color))
                } catch (ex: Exception) {
                    holder.tvServiceName.setTextColor(Color.parseColor(GlobalVar.parameters.title_and_queue_color))
                }

                // A null or empty icon_url selects the default image.
                if (!model.icon_url.isNullOrEmpty()) {
                    Glide.with(activity).load(model.icon_url!!.trim()).into(holder.ivService)
                } else {
                    Glide.with(activity).load(R.drawable.img_default).into(holder.ivService)
                }
            } else {

                // The station name is shown only when screen_display_station is exactly "show",
                // but its text and color are set either way.
                if (GlobalVar.parameters.screen_display_station == "show"){
                    holder.tvStationName.visibility = View.VISIBLE
                } else {
                    holder.tvStationName.visibility = View.GONE
                }
                holder.layoutService.visibility = View.GONE
                holder.tvStationName.text = model.station_name
                holder.tvStationName.setTextColor(Color.parseColor(GlobalVar.parameters.title_depasment_color))
            }

        }


    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    fun setOnItemClickListener(clickListener: ClickListener) {
        this.clickListener = clickListener
    }

    inner class ItemHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
        var tvStationName: TextView = view.findViewById(R.id.tvStationName)
        var ivService: ImageView = view.findViewById(R.id.ivService)
        var tvServiceName: TextView = view.findViewById(R.id.tvServiceName)
        var layoutService: RelativeLayout = view.findViewById(R.id.layoutService)

        init {
            // Only layoutService gets the press animation and click handler, so station header
            // rows forward no taps.
            PushDownAnim.setPushDownAnimTo(layoutService).setOnClickListener(this)
        }

        /**
         * clickListener must be set through setOnItemClickListener before the first tap, or the !!
         * throws.
         */
        override fun onClick(v: View) {
            if (!isClick) {
                isClick = true
                clickListener!!.onItemClick(adapterPosition, v)
            }


        }

    }

    /**
     * Keeps the passed list itself, not a copy, and redraws every row.
     */
    fun addAll(dataList: ArrayList<M_CustomStationService2>) {
        this.dataList = dataList
        notifyDataSetChanged()
    }

    /**
     * Toggles the item at position and clears every other one, so at most one stays selected;
     * calling it twice with 2 selects and then deselects item 2, and a position outside the list
     * clears all items.
     */
    fun setSelecter(position: Int) {
        for (i in 0 until dataList.size) {
            if (position == i) {
                dataList[position].isSelect = !dataList[position].isSelect
            } else {
                dataList[i].isSelect = false
            }
        }
        notifyDataSetChanged()
    }

    fun clearSelecter() {
        for (i in 0 until dataList.size) {
            dataList[i].isSelect = false
        }
        notifyDataSetChanged()
    }

    /**
     * Returns the first selected item or null; GlobalVar.roomName is emptied only when one is
     * found.
     */
    fun getServiceSelect(): M_CustomStationService2? {
        var defService: M_CustomStationService2? = null
        for (i in 0 until dataList.size) {
            if (dataList[i].isSelect) {
                defService = dataList[i]
                GlobalVar.roomName = ""
                break
            }
        }
        return defService
    }

    interface ClickListener {
        fun onItemClick(position: Int, view: View)
    }

}
