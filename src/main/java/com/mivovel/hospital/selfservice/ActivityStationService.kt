/*
 * Runs the kiosk screen where a patient picks a self-service queue. It loads the station list from
 * a Hawk cache or the server and flattens it into header and queue rows for the adapter. It then
 * submits the picked queue with the patient's stored input, shows a timed success dialog and
 * prints the returned ticket. A row tap goes from the adapter listener through the header's
 * internet and printer checks into onCallServiceSubmit, while the submit button skips those
 * checks. Shared state lives in GlobalVar (parameters, profile, token, language, printers), and
 * back-stack changes combined with isReLogin decide whether the screen re-logs in, finishes or
 * rebuilds itself.
 */
package com.mivovel.hospital.selfservice

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.Toast
import android.widget.Toast.LENGTH_LONG
import android.widget.Toast.LENGTH_SHORT

import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.bumptech.glide.Glide
import com.orhanobut.hawk.Hawk
import com.mivovel.hospital.AutoLogin
import com.mivovel.hospital.adapter.AdapterStationService
import com.mivovel.hospital.dialog.DialogErrorMSG
import com.mivovel.hospital.dialog.DialogQueueSuccess
import com.mivovel.hospital.dialog.LanguageFragmentHome
import com.mivovel.hospital.getDataConfigLanguage
import com.mivovel.hospital.helper.CallService
import com.mivovel.hospital.helper.Constant
import com.mivovel.hospital.helper.ResultCode
import com.mivovel.hospital.helper.URLRequest
import com.mivovel.hospital.language.language
import com.mivovel.hospital.listener.CallBack
import com.mivovel.hospital.models.ListData
import com.mivovel.hospital.models.receive.M_CustomStationService2
import com.mivovel.hospital.models.receive.M_Login
import com.mivovel.hospital.models.receive.M_Parameters
import com.mivovel.hospital.models.receive.M_Station2
import com.mivovel.hospital.models.receive.M_SubmitQueue
import com.mivovel.hospital.models.receive.P_StationList2
import com.mivovel.hospital.models.request.M_RequestEmptyObject
import com.mivovel.hospital.models.request.M_RequestSubmitQueue
import com.mivovel.hospital.printer.BixolonPrinterApi2
import com.mivovel.hospital.printer.BroadcastPrinter2
import com.mivovel.hospital.printer.StatusHeaderBroadcastReceiver
import com.mivovel.hospital.sunmi.SunmiPrintHelper2
import com.pridatia.connection.NetworkConnect
import com.pridatia.helper.GlobalVar
import com.thekhaeng.pushdownanim.PushDownAnim

import kotlinx.android.synthetic.main.activity_station_service.*

import kotlin.properties.Delegates

import retrofit2.Call

import timber.log.Timber

/**
 * Self-service station screen: lists stations with their self-service queues, submits the chosen
 * queue and prints the ticket on the selected printer. Result codes sent back to the caller:
 * ResultCode.BACK for back or finish after a queue, ResultCode.RE_LOGIN when the session must end,
 * ResultCode.LOGOUT after logout when input data exists.
 */
class ActivityStationService : BaseActivity(),View.OnClickListener {

    /**
     * Created in init over dataList; it also holds the current selection and the isClick flag that
     * the dialogs and onDestroy reset.
     */
    lateinit var adapterStation: AdapterStationService

    /**
     * Empty list handed to the adapter when it is created; the real rows arrive later from
     * setStationService.
     */
    private var dataList = ArrayList<M_CustomStationService2>()

    /**
     * Flattened header and queue rows from the last station load; it is replaced on each load.
     */
    private var mCustomStationService = ArrayList<M_CustomStationService2>()
    /**
     * Set only when a station list arrives from the server with code 0000 or is read from the Hawk
     * cache; being lateinit, reading it before then throws.
     */
    private lateinit var pStationList: P_StationList2
    /**
     * Taken from GlobalVar.profile in init; its logo URL decides whether ivPlaceLogo is shown.
     */
    private lateinit var mProfile: M_Login
    /**
     * Taken from GlobalVar.parameters in init and read for the title colours and the receipt
     * settings that are logged.
     */
    private lateinit var mParameterName: M_Parameters
    private lateinit var statusPrinterBluetoothReceiver: StatusHeaderBroadcastReceiver
    private var isWiFiConnect = false
    private var isPrinterConnect = false

    /**
     * Created on the first long press and then reused, so every long press puts the same fragment
     * instance into fl_lang_home.
     */
    private val languageFragmentHome: LanguageFragmentHome by lazy { LanguageFragmentHome() }
    private val TAG : String = ActivityStationService::class.java.simpleName
    /**
     * The notNull delegate throws if the property is read before it is assigned; the init block
     * assigns it while the object is constructed, before onCreate runs.
     */
    private var broadcastPrinter: BroadcastPrinter2 by Delegates.notNull()

    init {
        broadcastPrinter = BroadcastPrinter2()
    }

    /**
     * Order matters here: reQuestConfigHospital and init run before the listeners below are set,
     * so the long-press and back-stack listeners that init adds are registered first. A second
     * long-press handler with the same action and a second back-stack listener follow.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_station_service)

        // Called before any GlobalVar field is read by this screen.
        GlobalVar.getInstance(this)
        ivBack.setOnClickListener(this)

        Log.d("onCreate", GlobalVar.langCode)

        reQuestConfigHospital()
        init()

        headerStation.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(v: View?): Boolean {
                // A long press on the header opens the language fragment in fl_lang_home and adds
                // it to the back stack, so popping it later fires the back-stack listeners;
                // commitAllowingStateLoss lets the commit go through even after the state has been
                // saved.
                supportFragmentManager.beginTransaction().replace(R.id.fl_lang_home, languageFragmentHome, null).addToBackStack(null).commitAllowingStateLoss()
                return true
            }
        })

        supportFragmentManager.addOnBackStackChangedListener(object : FragmentManager.OnBackStackChangedListener{
            override fun onBackStackChanged() {
                Timber.e("isReLogin station: $isReLogin")
                // isReLogin is cleared before acting, so whichever back-stack listener sees it
                // first handles the re-login and later back-stack changes do not repeat it.
                if (isReLogin) {
                    isReLogin = false

                    // With input data the kiosk returns to the login screen; without it the screen
                    // closes with ResultCode.RE_LOGIN for the caller.
                    if (GlobalVar.parameters.inputData.size > 0) {
                        nextActivityAndFinish(Intent(this@ActivityStationService, ActivityLogin::class.java), Constant.REQUEST_CODE_RE_LOGIN)
                    } else {

                        this@ActivityStationService.setResult(ResultCode.RE_LOGIN)
                        this@ActivityStationService.finish()

                    }

                }
            }
        })

    }

    /**
     * Builds the screen from GlobalVar: back button visibility, language file, title colour, logo
     * and list adapter, and then starts the station load. Its own back-stack listener calls it
     * again when checkInputStation is neither 1 nor -1, and everything here then runs again,
     * including a new adapter and a new station request.
     */
    fun init(){
        // Without input data there is no earlier screen to return to, because checkFinish finishes
        // only when input data exists, so the back button is hidden; INVISIBLE keeps its space in
        // the layout.
        if (GlobalVar.parameters.inputData.size == 0) {
            ivBack.visibility = View.INVISIBLE
        } else {
            ivBack.visibility = View.VISIBLE
        }

        mParameterName = GlobalVar.parameters
        mProfile = GlobalVar.profile

        Timber.d("printQueue receipt style : "+mParameterName.receipt_style)
        Timber.d("printQueue print amount: "+mParameterName.print_amount)
        Timber.d("printQueue bottom_img: "+mParameterName.bottom_img)

        Timber.d("printQueue hospital logo station: --"+mProfile.hospital_logo+"--")
        Timber.d("printQueue user : --"+mParameterName.print_user+"--")
        Timber.d("printQueue receipt_comment_room : --"+mParameterName.receipt_comment_room+"--")
        Timber.d("Parameter : "+mParameterName.queq_logo)
        Timber.d("Parameter : "+mParameterName.receipt_comment_line1 +" / "+mParameterName.receipt_comment_line2)

        // write the language file only when a lang code is set
        if(GlobalVar.parameters.lang_code != ""){
            language().writeFileLang(GlobalVar.parameters.lang_code)
        }

        // Color.parseColor throws for a colour string it cannot parse, so the title falls back to
        // title_and_queue_color.
        try {
            tvTxtPleaseSelectQueue.setTextColor(Color.parseColor(mParameterName.title_font_color))
        }catch (e: Exception){
            Timber.d("tvTxtPleaseSelectQueue: "+e.message)
            tvTxtPleaseSelectQueue.setTextColor(Color.parseColor(mParameterName.title_and_queue_color))
        }

        // The logo view is shown and loaded with Glide only when the profile has a logo URL; GONE
        // removes its space otherwise.
        if (mProfile.hospital_logo != "") {
            ivPlaceLogo.visibility = View.VISIBLE
            Glide.with(this).load(mProfile.hospital_logo.trim()).into(ivPlaceLogo)
        } else {
            ivPlaceLogo.visibility = View.GONE
        }

        // The adapter starts over the empty dataList and is attached at once, so the list is empty
        // until onCallServiceStation supplies rows.
        adapterStation = AdapterStationService(this, dataList)

        setActivitesList(dataList)

        PushDownAnim.setPushDownAnimTo(layoutSubmitQueue).setOnClickListener(this)

        // Station rows come either at once from the Hawk cache or later from an asynchronous
        // server call.
        onCallServiceStation()

        headerStation.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(v: View?): Boolean {
                supportFragmentManager.beginTransaction().replace(R.id.fl_lang_home, languageFragmentHome, null).addToBackStack(null).commitAllowingStateLoss()
                return true
            }
        })

        // The back-stack listener is keyed on checkInputStation: 1 ends the screen with RE_LOGIN,
        // -1 makes the same input-data choice as the listener in onCreate, and any other value
        // rebuilds the screen through init.
        supportFragmentManager.addOnBackStackChangedListener(object : FragmentManager.OnBackStackChangedListener{
            override fun onBackStackChanged() {
                if (isReLogin) {
                    isReLogin = false

                    when (checkInputStation) {
                        1 -> {
                            Timber.e("inputData station 1: "+checkInputStation)

                            this@ActivityStationService.setResult(ResultCode.RE_LOGIN)
                            this@ActivityStationService.finish()

                        }
                        -1 -> {
                            Timber.e("inputData station -1: "+checkInputStation)
                            if (GlobalVar.parameters.inputData.size > 0) {
                                nextActivityAndFinish(Intent(this@ActivityStationService, ActivityLogin::class.java), Constant.REQUEST_CODE_RE_LOGIN)
                            } else {

                                this@ActivityStationService.setResult(ResultCode.RE_LOGIN)
                                this@ActivityStationService.finish()

                            }
                        }
                        else -> {
                            Timber.e("inputData station 0: "+checkInputStation)
                            // The rebuild runs the whole setup again, including a fresh station
                            // request and a new adapter.
                            init()
                        }
                    }

                }
            }
        })

    }

    /**
     * Pops the screen's own fragment manager, so a language list restored with the screen closes
     * too.
     */
    fun languageInterface(isBackStack : Boolean){

        // Reloads the language config into string before the title text is read from it; the title
        // is updated even when isBackStack is false.
        string = getDataConfigLanguage(this)

        if (isBackStack) {
            supportFragmentManager.popBackStack()
        }

        tvTxtPleaseSelectQueue.setText(string.main.select_type)

        Timber.d("languageInterface : "+string.main.select_type)

    }

    /**
     * Pops the top fragment, which fires the back-stack listeners once the pop runs, and then
     * starts the printer service.
     */
    fun printerInterface(){

        supportFragmentManager.popBackStack()
        startServicePrinter()

    }

    /**
     * Feeds rows to the adapter and reattaches it with a new layout manager and click listener on
     * every call; this happens once with the empty list in init and again with the flattened
     * stations.
     */
    private fun setActivitesList(productArrayList: ArrayList<M_CustomStationService2>) {

        setDefaultLanguage()

        adapterStation.addAll(productArrayList)
        rvStation.layoutManager = LinearLayoutManager(this)
        rvStation.adapter = adapterStation
        adapterStation.setOnItemClickListener(object : AdapterStationService.ClickListener{
            override fun onItemClick(position: Int, v: View) {
                // The selection is set first so that getServiceSelect reads the tapped row; a null
                // result means nothing is selected, and the tap then does nothing.
                adapterStation.setSelecter(position)

                var mCustomStationService = adapterStation.getServiceSelect()

                if (mCustomStationService != null) {

                    Timber.d("mCustomStationService.name : "+mCustomStationService.name)

                    // Submission needs both the header's internet status and its printer status;
                    // the internet message wins when both fail, and the error dialog clears
                    // adapterStation.isClick on OK.
                    if(!headerStation.statusInternet()){

                        doShowError(string.main.warning_internet,string.main.warning_internet_ok)

                    }else if (!headerStation.statusPrinter()){

                        doShowError(string.main.warning_printer,string.main.warning_printer_ok)

                    }else{

                        // name!! holds for rows from setStationService, which never stores a null
                        // name: queue rows get an empty string in place of null and header rows
                        // always get an empty one.
                        onCallServiceSubmit(mCustomStationService.queue_type_id,
                                mCustomStationService.station_id,
                                mCustomStationService.room_id,
                                mCustomStationService.code,
                                mCustomStationService.customer_level_id,
                                mCustomStationService.name!!)

                    }

                }
            }

        })
    }

    /**
     * Shows the error on the UI thread, so it can be called from network callbacks; the dialog's
     * action resets adapterStation.isClick.
     */
    private fun doShowError(message: String, textOk: String){

        runOnUiThread {

            val dialogFinishSelf = DialogErrorMSG(this, message,textOk) {
                adapterStation.isClick = false
            }
            dialogFinishSelf.show()

        }

    }

    /**
     * The submit button reuses the adapter's current selection and goes straight to
     * onCallServiceSubmit, without the internet and printer checks made on a row tap.
     */
    override fun onClick(v: View) {

        when(v){

            layoutSubmitQueue -> {

                var mCustomStationService = adapterStation.getServiceSelect()

                if (mCustomStationService != null) {

                    onCallServiceSubmit(mCustomStationService.queue_type_id,
                            mCustomStationService.station_id,
                            mCustomStationService.room_id,
                            mCustomStationService.code,
                            mCustomStationService.customer_level_id,
                            mCustomStationService.name!!)

                }else {

                    // The hint is in English only when GlobalVar.langCode equals the R.string.eng
                    // resource; every other code gets the Thai text.
                    if (GlobalVar.langCode == resources.getString(R.string.eng)) {

                        Toast.makeText(this, getString(R.string.eng_select_a_service), LENGTH_SHORT).show()

                    } else {

                        Toast.makeText(this, getString(R.string.thai_select_a_service), LENGTH_SHORT).show()

                    }

                }

            }

            ivBack ->{

                checkFinish()

            }

        }

    }

    /**
     * Back always reports ResultCode.BACK before the default handling finishes the screen.
     */
    override fun onBackPressed() {

        this@ActivityStationService.setResult(ResultCode.BACK)
        super.onBackPressed()

    }

    /**
     * Prefers the station list cached in Hawk under P_StationList2 and asks the server, with the
     * user token and an empty body, only when nothing is cached. A server reply is used for this
     * screen but is not written to that key here.
     */
    private fun onCallServiceStation() {

        if (Hawk.get<P_StationList2>("P_StationList2") == null) {

            val networkConnect = NetworkConnect(this, URLRequest.endpointSelfService, CallService::class.java)
            networkConnect.callService((networkConnect.service() as CallService).reqStation(GlobalVar.userToken, M_RequestEmptyObject()),
                    object : CallBack<P_StationList2> {

                        override fun onSuccess(call: Call<P_StationList2>, response: P_StationList2) {

                            Log.d(TAG, response.return_code)

                            // 0000 is success; 9001 clears GlobalVar before showing the message
                            // with the true flag; any other code only shows a short toast and
                            // leaves the list as it was.
                            when (response.return_code) {

                                "0000" -> {

                                    pStationList = response

                                    mCustomStationService = setStationService(response.station_list)
                                    setActivitesList(mCustomStationService)

                                }

                                "9001" -> {

                                    clearAll()

                                    doShowError(response.return_message,true,this@ActivityStationService)

                                }

                                else -> {

                                    Toast.makeText(applicationContext, response.return_message, LENGTH_SHORT).show()

                                }

                            }
                        }

                        override fun onError(call: Call<P_StationList2>, t: Throwable) {

                            // Network failures are only logged; the list stays as it was and no
                            // message is shown.
                            t.printStackTrace()

                        }
                    })

        } else {

            // The cached path is wrapped because a stored object of another shape, or one with a
            // missing station_list, throws here; the failure is logged and the list stays as it
            // was.
            try {

                pStationList = Hawk.get<P_StationList2>("P_StationList2")
                mCustomStationService = setStationService(pStationList.station_list)
                setActivitesList(mCustomStationService)

            } catch (ex: Exception) {

                Timber.e("Exception P_StationList2 : " + ex.message)

            }

        }

    }

    /**
     * Flattens stations into rows: one header row per station, followed by one row per
     * self-service queue, and stations with no self-service queues are left out. When
     * parameters.mStationServiceList is not empty, it acts as a filter of station ids given as
     * strings. Example: stations 3 (two queues), 5 (none) and 7 (one queue) with filter ["7", "3"]
     * give five rows: header 3, its two queues, header 7 and its queue, in server order rather
     * than filter order.
     */
    private fun setStationService(mStationService: ArrayList<M_Station2>): ArrayList<M_CustomStationService2> {
        val answer = ArrayList<M_CustomStationService2>()

        if (GlobalVar.parameters.mStationServiceList.size > 0) {

            for (station in mStationService.indices) {

                if (mStationService[station].queue_self_list.size > 0) {

                    for (position in GlobalVar.parameters.mStationServiceList.indices) {
                        // Each matching filter entry adds the block, so an id listed twice adds
                        // the station twice; toInt throws NumberFormatException for an entry that
                        // is not a number.
                        if (mStationService[station].station_id == GlobalVar.parameters.mStationServiceList[position].toInt()) {
                            // Header row: the station's id, code and name, with -1 ids and empty
                            // strings in the queue fields and false in the last flag, which is
                            // true only on queue rows.
                            answer.add(M_CustomStationService2(
                                    mStationService[station].station_id,
                                    mStationService[station].station_code,
                                    mStationService[station].station_name,
                                    -1,"","","",-1,-1,"","",-1,false, false))

                            for (queue in mStationService[station].queue_self_list.indices) {

                                // Queue row: empty station code and name, then the queue's own
                                // fields and true in the last flag; a null queue name becomes an
                                // empty string.
                                answer.add(M_CustomStationService2(
                                        mStationService[station].queue_self_list[queue].station_id,
                                        "",
                                        "",
                                        mStationService[station].queue_self_list[queue].queq_self_service_id,
                                        mStationService[station].queue_self_list[queue].code,
                                        mStationService[station].queue_self_list[queue].name ?: "",
                                        mStationService[station].queue_self_list[queue].desc,
                                        mStationService[station].queue_self_list[queue].queue_type_id,
                                        mStationService[station].queue_self_list[queue].room_id,
                                        mStationService[station].queue_self_list[queue].font_color,
                                        mStationService[station].queue_self_list[queue].icon_url,
                                        mStationService[station].queue_self_list[queue].customer_level_id, false, true))

                            }

                        }
                    }

                }

            }

        } else {

            // Unfiltered: every station with at least one self-service queue is listed, in server
            // order.
            for (station in mStationService.indices) {

                if (mStationService[station].queue_self_list.size > 0) {
                    answer.add(M_CustomStationService2(
                            mStationService[station].station_id,
                            mStationService[station].station_code,
                            mStationService[station].station_name,
                            -1,"","","",-1,-1,"","",-1,false, false))

                    for (queue in mStationService[station].queue_self_list.indices) {

                        // A queue with a null name makes name!! throw; the catch below adds the
                        // same row with an empty name so that one bad queue does not drop the
                        // others. The filtered branch above gives such a queue an empty name.
                        try {

                            answer.add(M_CustomStationService2(
                                    mStationService[station].queue_self_list[queue].station_id,
                                    "",
                                    "",
                                    mStationService[station].queue_self_list[queue].queq_self_service_id,
                                    mStationService[station].queue_self_list[queue].code,
                                    mStationService[station].queue_self_list[queue].name!!,
                                    mStationService[station].queue_self_list[queue].desc,
                                    mStationService[station].queue_self_list[queue].queue_type_id,
                                    mStationService[station].queue_self_list[queue].room_id,
                                    mStationService[station].queue_self_list[queue].font_color,
                                    mStationService[station].queue_self_list[queue].icon_url,
                                    mStationService[station].queue_self_list[queue].customer_level_id, false, true))

                        } catch (ex: Exception) {

                            Timber.e("Exception : "+ex.message+" , "+ex.cause)

                            answer.add(M_CustomStationService2(
                                    mStationService[station].queue_self_list[queue].station_id,
                                    "",
                                    "",
                                    mStationService[station].queue_self_list[queue].queq_self_service_id,
                                    mStationService[station].queue_self_list[queue].code,
                                    "",
                                    mStationService[station].queue_self_list[queue].desc,
                                    mStationService[station].queue_self_list[queue].queue_type_id,
                                    mStationService[station].queue_self_list[queue].room_id,
                                    mStationService[station].queue_self_list[queue].font_color,
                                    mStationService[station].queue_self_list[queue].icon_url,
                                    mStationService[station].queue_self_list[queue].customer_level_id, false, true))

                        }

                    }

                }

            }

        }

        return answer
    }

    /**
     * Finishes with ResultCode.BACK only when input data exists; otherwise the kiosk stays on this
     * screen.
     */
    fun checkFinish() {

        if(GlobalVar.parameters.inputData.size > 0){

            setResult(ResultCode.BACK)
            finish()

        }

        Timber.e("setOnDismissListener 1 "+adapterStation.isClick+": ")

    }

    /**
     * Sends the chosen queue to the server with the patient references that the input screen
     * stored, and on success shows the success dialog and prints the ticket; name is only used on
     * the ticket.
     */
    private fun onCallServiceSubmit(queue_type_id: Int,station_id: Int,room_id: Int,code: String,customer_level_id: Int,name: String) {

        Timber.e(" "+TAG+" "+queue_type_id+" : "+station_id+" : "+room_id+" : "+code+" : "+customer_level_id)

        var citizen_id = ""
        var ref_number_vn = ""
        var ref_number_hn = ""
        var phone_num = ""

        // DATA_INPUT entries are matched by ref: unknown refs are ignored, a missing list or ref
        // leaves that value empty, and a repeated ref keeps the last text.
        val mData = Hawk.get<List<ListData>>("DATA_INPUT")
        if (mData != null) {

            for (i in mData.indices) {
                if (mData[i].ref == "citizen_id") {

                    citizen_id = mData[i].text

                } else if (mData[i].ref == "ref_number_vn") {

                    ref_number_vn = mData[i].text

                } else if (mData[i].ref == "ref_number_hn") {

                    ref_number_hn = mData[i].text

                } else if (mData[i].ref == "phone_num") {

                    phone_num = mData[i].text

                }
            }

        }

        Timber.d("DATA_INPUT phone_num : "+mData+" ")

        val networkConnect = NetworkConnect(this, URLRequest.endpointSelfService, CallService::class.java)
        // The request's argument order differs from the locals above: ref_number_hn is passed
        // before ref_number_vn.
        networkConnect.callService((networkConnect.service() as CallService).reqNewSubmitQueue(GlobalVar.userToken, M_RequestSubmitQueue(citizen_id,
                queue_type_id,
                station_id,
                room_id,
                GlobalVar.langCode,
                code,customer_level_id,ref_number_hn,ref_number_vn,phone_num
                )),
                object : CallBack<M_SubmitQueue> {

                    override fun onSuccess(call: Call<M_SubmitQueue>, response: M_SubmitQueue) {

                        when (response.return_code) {

                            "0000" -> {

                                // The selection is cleared as soon as the queue is confirmed,
                                // before the dialog opens or printing starts.
                                adapterStation.clearSelecter()

                                try{
                                    val showResult = DialogQueueSuccess(this@ActivityStationService)
                                    showResult.show()

                                    // Auto-close: if the dialog is still showing after 1500 ms,
                                    // the runnable dismisses it and then calls checkFinish, so on
                                    // this timed path the screen finishes when input data exists.
                                    // If the dialog is closed earlier, the dismiss listener
                                    // removes the runnable and checkFinish is not called.
                                    val handler = Handler()
                                    val runnable  = object : Runnable {
                                        override fun run() {
                                            if (showResult.isShowing) {
                                                showResult.dismiss()

                                                Timber.e("setOnDismissListener 2 "+adapterStation.isClick+": ")
                                                checkFinish()
                                            }
                                        }
                                    }

                                    // Runs on every dismiss, timed or not: with no input data it
                                    // resets adapterStation.isClick, and it cancels the pending
                                    // runnable.
                                    showResult.setOnDismissListener(object : DialogInterface.OnDismissListener {
                                        override fun onDismiss(dialog: DialogInterface?) {
                                            Timber.e("setOnDismissListener : 3")
                                            if (GlobalVar.parameters.inputData.size == 0) {
                                                adapterStation.isClick = false

                                            }
                                            handler.removeCallbacks(runnable )
                                        }

                                    })

                                    handler.postDelayed(runnable ,1500)

                                }catch (ex: Exception){

                                    Timber.e("Exception printDialog : "+ex.message)

                                }

                                // The queue name is appended to the station name for the ticket,
                                // so station_name "Lab" and name "Blood test" print as "Lab::Blood
                                // test"; the dialog is already showing, so printing runs while it
                                // is open.
                                response.station_name = response.station_name+"::"+name

                                var namePrinter = ""
                                // If more than one printer is marked as selected, the last one in
                                // the list wins.
                                for (data in GlobalVar.dataPrinter) {
                                    if (data.isSelect) {
                                        namePrinter = data.name
                                        Timber.e("checkConnectionPrinter 0: $namePrinter")
                                    }
                                }

                                // Only the exact name Bixolon uses that printer; any other name,
                                // including no selection, goes to the Sunmi helper. Print errors
                                // are only logged, so the queue stays submitted even when no
                                // ticket is printed.
                                if (namePrinter == "Bixolon") {
                                    try {
                                        BixolonPrinterApi2.printQueue(this@ActivityStationService, response)
                                    }catch (ex: Exception){
                                        Timber.e("Error Bixolon : "+ex.message)
                                    }
                                }else{
                                    try {
                                        SunmiPrintHelper2.getInstance().print(this@ActivityStationService, response)
                                    }catch (ex: Exception){
                                        Timber.e("Error SunmiK1 : "+ex.message)
                                    }
                                }

                            }

                            "9001" -> {

                                // 9001 ends the session: GlobalVar is cleared first, then a dialog
                                // that cannot be cancelled leaves OK as the only way out, and OK
                                // returns ResultCode.RE_LOGIN.
                                clearAll()

                                val builder = AlertDialog.Builder(this@ActivityStationService)
                                builder.setCancelable(false)
                                builder.setMessage(response.return_message)
                                builder.setPositiveButton("OK") { dialog, which ->
                                    this@ActivityStationService.setResult(ResultCode.RE_LOGIN)
                                    this@ActivityStationService.finish()
                                }
                                val dialog = builder.create()
                                dialog.show()

                            }

                            else -> Toast.makeText(this@ActivityStationService, response.return_message, LENGTH_LONG).show()
                        }

                    }

                    // Failures are only logged; no message is shown and the adapter selection is
                    // kept.
                    override fun onError(call: Call<M_SubmitQueue>, t: Throwable) {

                        t.printStackTrace()
                    }
                })

    }

    /**
     * adapterStation is set by this point because init runs from onCreate, and its isClick flag is
     * reset when the screen is destroyed.
     */
    override fun onDestroy() {

        super.onDestroy()
        adapterStation.isClick = false

    }

    /**
     * The header's broadcast receiver is registered in onStart and unregistered in onStop, so it
     * receives broadcasts only while the screen is visible; both calls must stay paired.
     */
    override fun onStart() {

        super.onStart()
        headerStation.registerBroadcastReceiver(this)

    }

    override fun onStop() {

        super.onStop()
        headerStation.unRegisterBroadcastReceiver(this)

    }

    /**
     * Shared by both 9001 paths and by logout; GlobalVar.clearALL runs, so any GlobalVar read
     * after this call sees the cleared state.
     */
    fun clearAll (){

        Timber.d("clearAll station :")

        GlobalVar.clearALL()

    }

    /**
     * Logout clears the stored login and resets the server mode to production. It returns
     * ResultCode.LOGOUT to the caller when input data exists, otherwise it opens login. GlobalVar
     * is cleared only after inputData has been checked, because clearing first would change that
     * check.
     */
    fun logoutDialogFragment(command: String){

        // Commands are matched exactly; any other string does nothing.
        if(command == "Logout") {

            AutoLogin().clearAuthFileUser()
            GlobalVar.serverMode = Constant.SERVER_PRODUCTION

            if (GlobalVar.parameters.inputData.size > 0) {

                setResult(ResultCode.LOGOUT)
                finish()

            } else {

                nextActivityAndFinish(Intent(this, ActivityLogin::class.java), Constant.REQUEST_CODE_RE_LOGIN)

            }

            clearAll()

        }else if(command == "re login"){

            reLogin()

        }

    }

}
