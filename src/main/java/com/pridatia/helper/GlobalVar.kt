/*
 * Keeps app-wide settings as companion-object properties stored in Hawk's persistent key-value
 * store, so callers read and write them without holding an instance. Each getter passes Hawk a
 * fallback that is returned when its key has never been written or was deleted, and the del
 * functions remove single keys. clearALL deletes a group of keys at once, after which the matching
 * getters fall back to their defaults. getInstance lazily creates one shared GlobalVar that keeps
 * a Context for reading raw resources.
 */
package com.pridatia.helper

import android.annotation.SuppressLint
import android.content.Context

import com.google.gson.Gson
import com.orhanobut.hawk.Hawk
import com.mivovel.hospital.helper.Constant
import com.mivovel.hospital.models.DataConfigLanguage
import com.mivovel.hospital.models.DataConfigLanguageHospital
import com.mivovel.hospital.models.Input
import com.mivovel.hospital.models.LanguageConfig
import com.mivovel.hospital.models.Login
import com.mivovel.hospital.models.M_InputData
import com.mivovel.hospital.models.Main
import com.mivovel.hospital.models.Print
import com.mivovel.hospital.models.Printer
import com.mivovel.hospital.models.receive.M_Login
import com.mivovel.hospital.models.receive.M_Parameters
import com.mivovel.hospital.selfservice.R

import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader

import timber.log.Timber

class GlobalVar(private val context: Context) {

    companion object {
        @SuppressLint("StaticFieldLeak")
        var instance: GlobalVar? = null
        private const val LANGUAGE_MASTER = "language_master"
        private const val LST_LANGUAGE = "LST_LANGUAGE"

        /**
         * The Context passed on the first call is the one kept; later calls ignore their argument
         * and return the same object.
         */
        fun getInstance(context: Context): GlobalVar {
            if (instance == null) {
                instance = GlobalVar(context)
                Timber.e("getInstance : null")
            }
            Timber.e("getInstance : not null")
            return instance as GlobalVar
        }

        /**
         * Reads as an empty string when no token is stored, so callers test for emptiness rather
         * than null.
         */
        var userToken: String
            get() {
                return Hawk.get(Constant.PREF_USER_TOKEN, "")
            }
            set(userToken) {
                Hawk.put(Constant.PREF_USER_TOKEN, userToken)
            }

        fun delUserToken() {
            Hawk.delete(Constant.PREF_USER_TOKEN)
        }

        /**
         * This flag and isConnectPrinterSunmi use separate keys and both default to false, so
         * setting one leaves the other unchanged.
         */
        var isConnectPrinter: Boolean
            get() {
                return Hawk.get(Constant.PREF_IS_CONNECT_PRINTER, false)
            }
            set(printer) {
                Hawk.put(Constant.PREF_IS_CONNECT_PRINTER, printer)
            }

        var isConnectPrinterSunmi: Boolean
            get() {
                return Hawk.get(Constant.PREF_IS_CONNECT_SUNMI, false)
            }
            set(value) {
                Hawk.put(Constant.PREF_IS_CONNECT_SUNMI, value)
            }

        fun delIsConnectPrinter() {
            Hawk.delete(Constant.PREF_IS_CONNECT_PRINTER)
        }

        var profile: M_Login
            get() {
                // With no saved profile, a fresh placeholder with empty strings and both integer
                // arguments set to 1 is built on every read.
                return Hawk.get(Constant.PREF_PROFILE, M_Login("", "", "", "", "", "", "", 1, 1,""))
            }
            set(profile) {
                Hawk.put(Constant.PREF_PROFILE, profile)
            }

        fun delProfile() {
            Hawk.delete(Constant.PREF_PROFILE)
        }

        var parameters: M_Parameters
            get() {
                // A default M_Parameters is built on each read until parameters are saved;
                // delParameters returns to this state.
                return Hawk.get(Constant.PREF_PARAMETERS, M_Parameters())
            }
            set(parameters) {
                Hawk.put(Constant.PREF_PARAMETERS, parameters)
            }

        var roomName: String
            get() {
                // Empty string until a room name is saved, and clearALL does not remove it.
                return Hawk.get(Constant.ROOMNAME, "")
            }
            set(value) {
                Hawk.put(Constant.ROOMNAME, value)
            }

        fun delParameters() {
            Hawk.delete(Constant.PREF_PARAMETERS)
        }

        var serverMode: String
            get() {
                // Falls back to Constant.SERVER_PRODUCTION, so after delServerMode or clearALL the
                // mode reads as production.
                return Hawk.get(Constant.PREF_SERVER_MODE, Constant.SERVER_PRODUCTION)
            }
            set(serverMode) {
                Hawk.put(Constant.PREF_SERVER_MODE, serverMode)
            }

        fun delServerMode() {
            Hawk.delete(Constant.PREF_SERVER_MODE)
        }

        var langCode: String
            get() {
                return Hawk.get(Constant.LANG_CODE, "th")//default ภาษาไทย
            }
            set(value) {
                Hawk.put(Constant.LANG_CODE, value)
            }

        fun delLangCode() {
            Hawk.delete(Constant.LANG_CODE)
        }

        var versionLanguageConfig: String
            get() {
                // Empty string until a version is saved, and clearALL keeps it.
                return Hawk.get(Constant.VERSION, "")
            }
            set(value) {
                Hawk.put(Constant.VERSION, value)
            }

        var dataHospital: DataConfigLanguageHospital
            get() {
                // The fallback list holds one blank LanguageConfig, so a read with nothing stored
                // still yields a one-element list rather than an empty one.
                return Hawk.get(Constant.DATA_CONFIG_HOSPITAL, DataConfigLanguageHospital(arrayListOf(LanguageConfig("","","",""))))
            }
            set(value) {
                Hawk.put(Constant.DATA_CONFIG_HOSPITAL, value)
            }

        var dataPrinter: ArrayList<Printer>
            get() {
                // Unsaved, this returns two entries, "Bixolon" with true and "SunmiK1" with false;
                // saving a list replaces the whole stored value, not single entries.
                return Hawk.get(Constant.DATA_PRINTER, arrayListOf(Printer("Bixolon",true),Printer("SunmiK1",false)))
            }
            set(value) {
                Hawk.put(Constant.DATA_PRINTER, value)
            }

        var dataLanguage: DataConfigLanguage
            get() {
                // Until language data is saved, every text field in the returned object is an
                // empty string.
                return Hawk.get(
                    Constant.DATA_CONFIG_LANGUAGE,
                    DataConfigLanguage(
                        "",
                        Login("","","","","","","","","","",""),
                        Input("","","","","","","","","","","","","", ""),
                        Main("","","","","","","","","","","","","", ""),
                        Print("","","","","","","","","")
                    )
                )
            }
            set(value) {
                Hawk.put(Constant.DATA_CONFIG_LANGUAGE, value)
            }

        private fun printerDefault(): M_InputData {
            val inputStream: InputStream = instance!!.context.resources.openRawResource(R.raw.mock_input_data)
            val streamReader = BufferedReader(InputStreamReader(inputStream))
            return Gson().fromJson(streamReader, M_InputData::class.java)
        }

        var showPrinter: Boolean
            get() {
                // Defaults to false; clearALL deletes this key, so it reads false again
                // afterwards.
                return Hawk.get(Constant.STATUS_PRINTER, false)
            }
            set(value) {
                Hawk.put(Constant.STATUS_PRINTER, value)
            }

        /**
         * Clears the printer status, token, printer connection flag, parameters, profile and
         * server mode, while the language code, Sunmi flag, room name, version and stored
         * language, hospital and printer data stay as they were.
         */
        fun clearALL() {
            Hawk.delete(Constant.STATUS_PRINTER)
            delUserToken()
            delIsConnectPrinter()
            delParameters()
            delProfile()
            delServerMode()
        }

    }


}
