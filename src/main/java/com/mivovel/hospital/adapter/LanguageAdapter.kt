/*
 * Shows each language from the shared hospital config as a tappable row, highlighting the one
 * whose code matches the global language code. Tapping a row fetches that language's config from
 * its link and stores the config and code in GlobalVar and the language auth file. It then tells
 * the hosting activity to refresh. GlobalVar.dataHospital and its lang list must be set before the
 * adapter is built.
 */
package com.mivovel.hospital.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.github.kittinunf.fuel.Fuel
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.mivovel.hospital.AutoLogin
import com.mivovel.hospital.models.DataConfigLanguage
import com.mivovel.hospital.models.DataConfigLanguageHospital
import com.mivovel.hospital.selfservice.ActivityLogin
import com.mivovel.hospital.selfservice.ActivityStationService
import com.mivovel.hospital.selfservice.InputDataActivity
import com.mivovel.hospital.selfservice.R
import com.pridatia.helper.GlobalVar

import java.util.Date

import kotlin.properties.Delegates

import timber.log.Timber

class LanguageAdapter(val activity: Activity) : RecyclerView.Adapter<LanguageAdapter.ItemHolder>() {

    /**
     * Assigned once in init from GlobalVar.dataHospital. The !! there throws at construction when
     * the global is null.
     */
    private var dataHospital: DataConfigLanguageHospital by Delegates.notNull()

    init {
        dataHospital = GlobalVar.dataHospital!!
    }
    inner class ItemHolder(view: View) : RecyclerView.ViewHolder(view) {
        val textLang: TextView = view.findViewById(R.id.txtLang)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        // Inflated with attachToRoot false so RecyclerView attaches the row itself.
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.item_language, parent, false)
        return ItemHolder(view)
    }

    override fun getItemCount(): Int {
        // Row count follows the lang list; a null list throws here rather than giving zero rows.
        return dataHospital.lang!!.size
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        holder.textLang.text = dataHospital.lang!![position].label
        // Only the entry whose code equals GlobalVar.langCode gets the submit colour, and every
        // other row is black.
        if (GlobalVar.langCode == dataHospital.lang!![position].code) {
            holder.textLang.setTextColor(activity.resources.getColor(R.color.colorSubmitLogin))
        } else {
            holder.textLang.setTextColor(activity.resources.getColor(R.color.colorBlack))
        }
        // On tap the listener reads link, code and label of the entry at the bound position, and
        // throws if any of them is null.
        holder.textLang.setOnClickListener {
            reQuestConfig(dataHospital.lang!![position].link!!, dataHospital.lang!![position].code!!, dataHospital.lang!![position].label!!)
            // Runs right after the request is queued, before the response callback changes
            // GlobalVar.langCode, so it usually logs the previous code.
            Timber.d("langCode adapter: " + "-----------" + GlobalVar.langCode + "---------")
        }
    }
    private fun reQuestConfig(url: String, langCode: String, langName: String) {
        // timestamp query parameter makes each request URL unique
        val getReq = "$url?t=${Date().time}"
        // The request is asynchronous and the lambda handles the outcome. When the request fails
        // the result holds no value, so data is null and only a log line follows.
        Fuel.get(getReq).responseString { _, _, result ->
            val (data, _) = result
            if (data != null) {
                try {
                    val mConfig = Gson().fromJson(data, DataConfigLanguage::class.java)
                    Timber.d("reQuestConfig Success: $result")
                    // Globals are updated before the activity callbacks so that the refresh they
                    // trigger reads the new version, code and language data.
                    GlobalVar.versionLanguageConfig = mConfig.version

                    GlobalVar.langCode = langCode
                    val login = AutoLogin()
                    // The stored language file is cleared first, then rewritten with the new code.
                    login.clearAuthFileLang()
                    login.writeAuthFileLang(langCode)
                    GlobalVar.dataLanguage = mConfig

                    // Only these three activity types are notified. Any other host still gets the
                    // new globals but no refresh call. InputDataActivity also gets a second call,
                    // languageInterfaceAdapter.
                    if (activity is ActivityLogin) {
                        activity.langLoginInterface(true)
                        Timber.d("reQuestConfigLanguage adapter: 1")
                    } else if (activity is ActivityStationService) {
                        activity.languageInterface(true)
                        Timber.d("reQuestConfigLanguage adapter: 2")
                    } else if (activity is InputDataActivity) {
                        activity.languageInterface(true)
                        activity.languageInterfaceAdapter()
                        Timber.d("reQuestConfigLanguage adapter: 3")
                    }
                    Timber.d("GlobalVar.langCode adapter: " + GlobalVar.langCode + " , ")

                } catch (e: JsonSyntaxException) {
                    e.printStackTrace()
                    // For example, ".../hp/th.json" gives "th.json". substringAfter returns the
                    // whole URL when "hp/" is absent.
                    val fileJson = url.substringAfter("hp/")
                    Timber.d("reQuestConfig JsonSyntaxException: $e")
                    Toast.makeText(activity, "Please check the format : $fileJson ", Toast.LENGTH_SHORT).show()
                }


            } else  {
                Timber.d("reQuestConfig Data : Null")
            }

        }
    }
}
