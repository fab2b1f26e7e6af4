/*
 * Runs the data-entry screen of the self-service flow. It shows the hospital name, logo and
 * version, and lists input fields through InputDataAdapter. On confirm, via the button or an
 * adapter callback, it checks how many required fields are filled, saves the rows to Hawk under
 * "DATA_INPUT" and opens ActivityStationService, or shows a warning dialog. A long press on the
 * header opens a language fragment. When the re-login flag is set, the back-stack listener and
 * onResume reload the fields and labels. Results from the station screen either refresh this
 * screen or send the user to login.
 */
package com.mivovel.hospital.selfservice

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.orhanobut.hawk.Hawk
import com.mivovel.hospital.AutoLogin
import com.mivovel.hospital.HeaderLayout
import com.mivovel.hospital.adapter.InputDataAdapter
import com.mivovel.hospital.dialog.DialogFragmentWarningInputData
import com.mivovel.hospital.dialog.LanguageFragmentHome
import com.mivovel.hospital.getDataConfigLanguage
import com.mivovel.hospital.helper.Constant
import com.mivovel.hospital.helper.ResultCode
import com.mivovel.hospital.hideKeyboard
import com.mivovel.hospital.language.language
import com.mivovel.hospital.models.receive.M_Login
import com.mivovel.hospital.printer.BroadcastPrinter2
import com.pridatia.helper.GlobalVar
import com.thekhaeng.pushdownanim.PushDownAnim
import kotlinx.android.synthetic.main.activity_input_data.*
import kotlin.properties.Delegates
import timber.log.Timber

class InputDataActivity : BaseActivity() ,View.OnClickListener, InputDataAdapter.OnClickListener  {
    /**
     * Set true just before validating in intentActivity, and reset in onResume or when validation
     * fails. onClick and shareClickListener return early while it is true, so repeated taps open
     * only one station screen.
     */
    private var isClickConfirm = false
    private lateinit var mProfile: M_Login
    private lateinit var adapter: InputDataAdapter
    private val languageFragmentHome by lazy { LanguageFragmentHome() }
    /**
     * Delegates.notNull throws if read before assignment; the init block assigns it at
     * construction so later reads find a value.
     */
    private var broadcastPrinter by Delegates.notNull<BroadcastPrinter2>()

    init {
        broadcastPrinter = BroadcastPrinter2()
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_input_data)
        GlobalVar.getInstance(this)
        textConfirm.setOnClickListener(this)
        Log.d("onCreate",GlobalVar.langCode)

        mProfile = GlobalVar.profile
        // Writes into views, so it must come after setContentView; false keeps the back stack
        // untouched.
        languageInterface(false)

        // The language file is written only when the parameters carry a non-empty code.
        if (GlobalVar.parameters.lang_code != ""){
            language().writeFileLang(GlobalVar.parameters.lang_code)
        }
        recyclerInputData.layoutManager = LinearLayoutManager(this)
        adapter =  InputDataAdapter(this)
        recyclerInputData.adapter = adapter
        adapter.setOnClickListener(this)
        tvPlaceName.text = mProfile.hospital_name
        tvVersion.text = this.getVersionName(false)
        // An empty logo URL hides the image; otherwise the trimmed URL is loaded by Glide.
        if(mProfile.hospital_logo != ""){
            imgLogo.visibility = View.VISIBLE
            Glide.with(this).load(mProfile.hospital_logo.trim()).into(imgLogo)
        }else imgLogo.visibility = View.GONE

        // Re-sets the same listener through PushDownAnim, which adds the press animation.
        PushDownAnim.setPushDownAnimTo(textConfirm).setOnClickListener(this)

        // The language fragment is added to the back stack so Back closes it.
        // commitAllowingStateLoss lets the commit run even after state is saved, but the change
        // can then be lost on restore.
        headerInput.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(p0: View?): Boolean {
                this@InputDataActivity.hideKeyboard()
                supportFragmentManager.beginTransaction()
                    .replace(R.id.fl_lang_home, languageFragmentHome, null)
                    .addToBackStack(null)
                    .commitAllowingStateLoss()
                return true
            }
        })
        supportFragmentManager.addOnBackStackChangedListener(object : FragmentManager.OnBackStackChangedListener {// Back stack　ยกเลิก การ เข้า fragment
            override fun onBackStackChanged() {
                Timber.e("isReLogin input: ${isReLogin()}")
                // The flag is cleared first so later back-stack changes do not repeat the reload.
                // With no input fields there is nothing to fill, so the screen jumps straight to
                // the station screen and finishes.
                if (isReLogin()){
                    setReLogin( false)
                    if (GlobalVar.parameters.inputData.size > 0) {
                        recyclerInputData.adapter = adapter
                        adapter.data = GlobalVar.parameters.inputData
                        languageInterface(false)
                    }else nextActivityAndFinish(
                        Intent(this@InputDataActivity, ActivityStationService::class.java),Constant.REQUEST_CODE_DEFAULT)
                }
            }
        })
    }

    @SuppressLint("SetTextI18n")
    override fun onResume() {
        super.onResume()
        reQuestConfigHospital()
        // Cleared on every resume so a user returning from the station screen can confirm again.
        isClickConfirm = false
        // Same re-login refresh as the back-stack listener, but an empty field list does not skip
        // ahead here.
        if (isReLogin()){
            recyclerInputData.adapter = adapter
            adapter.data = GlobalVar.parameters.inputData
            languageInterface(false)
            setReLogin(false)
        }
        Timber.e("isClickConfirm 1: $isClickConfirm")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Timber.d("onActivityResult : ${requestCode}, ${resultCode} , ${data}")
        when (requestCode) {
            Constant.REQUEST_STATION_SERVCE -> {
                when (resultCode){
                    // ResultCode.BACK means a return from the station screen; the adapter is
                    // reattached and the labels reloaded so the current language is shown.
                    ResultCode.BACK -> {recyclerInputData.adapter = adapter
                        languageInterface(false)
                        Timber.d("onActivityResult 1: ${requestCode}, ${resultCode} , ${data}")
                    }
                    // ResultCode.RE_LOGIN and ResultCode.LOGOUT both finish this screen and open
                    // ActivityLogin with the re-login request code.
                    ResultCode.RE_LOGIN -> nextActivityAndFinish(Intent(this, ActivityLogin::class.java),Constant.REQUEST_CODE_RE_LOGIN)
                    ResultCode.LOGOUT -> {
                        nextActivityAndFinish(Intent(this, ActivityLogin::class.java),Constant.REQUEST_CODE_RE_LOGIN)
                        Timber.d("onActivityResult LOGOUT: ${requestCode}, ${resultCode} , ${data}")}
                }
            }
        }
    }

    /**
     * Reattaching the adapter makes the list bind its rows again; the rest only logs.
     */
    fun languageInterfaceAdapter(){
        recyclerInputData.adapter = adapter
        Log.d("onCreate inputInterface",GlobalVar.langCode)
        Timber.d("holder.edtHint languageInterfaceAdapter: ${false}")
        Timber.d("languageInterface adapter: ${getString().input.please_input_data} , ${ getString().input.waring_input_data}")
    }
    fun languageInterface(isBackStack: Boolean){
        // The string set must be replaced before the labels below read from getString().
        setString(this.getDataConfigLanguage())
        // Pops the screen's own fragment manager, so a language list restored with the screen
        // closes too.
        if (isBackStack) {supportFragmentManager.popBackStack()}

        tvTxtPleaseInputData.text = getString().input.please_input_data
        textConfirm.text = getString().input.ok
        Timber.d("languageInterface : ${getString().input.please_input_data} , ${ getString().input.waring_input_data}")
    }

    private fun intentActivity() {
        // The old saved rows are removed before the double-tap guard and validation, so a failed
        // check leaves nothing stored.
        Hawk.delete("DATA_INPUT")
        val param = adapter.listData
        // Counts are compared, not which fields match. Example: 3 required fields in GlobalVar and
        // 2 of them filled gives 2 < 3, so the warning dialog opens.
        val param1 = adapter.listData.filter { it.is_require && it.text != ""}
        val param1T = adapter.listData.filter { it.text !="" }
        val param2 = GlobalVar.parameters.inputData.filter { it.is_require }
        val paramIndices = ArrayList<Int>()

        Timber.d("param2 : ${param2.size} , $param2 / ${param1.size} ----------- $param1 ---------${param1T.size} --- $param ")
        Timber.d("param.indices1 : ${param1.size}:::${param2.size}  -- $param1")
        Timber.d("param.indices2 : ${param2.size} -- $param2")
        if (isClickConfirm) return
        isClickConfirm = true
        if (param1.size >= param2.size) {
            Timber.d("isClickConfirm 1: ${isClickConfirm}")
            // The whole list is stored, including empty optional rows.
            Hawk.put("DATA_INPUT", param)
            // nextActivity keeps this screen alive; the station screen's result comes back to
            // onActivityResult under REQUEST_STATION_SERVCE.
            nextActivity(Intent(applicationContext, ActivityStationService::class.java),Constant.REQUEST_STATION_SERVCE)
            Timber.d("isClickConfirm 1.1: ${isClickConfirm}")
        } else {
            Timber.d("isClickConfirm 2: ${isClickConfirm}")
            val build = DialogFragmentWarningInputData()
            build.show(supportFragmentManager, build.tag)
            // Reset so the user can fill the missing fields and confirm again.
            isClickConfirm = false
        }
    }

    override fun onClick(v: View?) {
        when (v) {
            textConfirm -> {
                Timber.d("isClickConfirm 3: ${isClickConfirm}")
                if (isClickConfirm) return
                intentActivity()

            }

        }
    }

    /**
     * The isDone argument is ignored; any callback from the adapter runs the same confirm path.
     */
    override fun shareClickListener(isDone: Boolean) {
        if (isClickConfirm) return
        intentActivity()
    }

    override fun onStart() {
        super.onStart()

        // Registered in onStart and unregistered in onStop, so the header receives broadcasts only
        // while the screen is visible; the two calls must stay paired.
        headerInput.registerBroadcastReceiver(this)
    }

    override fun onStop() {
        super.onStop()
        headerInput.unRegisterBroadcastReceiver(this)
    }

    private fun clearAll(){
        Timber.d("clearAll input : ${1}")
        GlobalVar.clearALL()

    }

    /**
     * Matches exact, case-sensitive strings; any other command does nothing. "Logout" clears the
     * stored user auth, resets the server mode and global state, then finishes into login.
     */
    fun logoutDialogFragment(command: String){
        Timber.d("logoutDialogFragment input: ${command}")
        if (command == "Logout") {
            AutoLogin().clearAuthFileUser()
            GlobalVar.serverMode = Constant.SERVER_PRODUCTION
            clearAll()
            nextActivityAndFinish(Intent(this, ActivityLogin::class.java),Constant.REQUEST_CODE_DEFAULT)
        } else if (command == "re login") {
            reLogin()
        }
    }
    /**
     * Closes the top fragment, starts the printer service and has the header check the Bluetooth
     * connection.
     */
    fun printerInterface(){
        supportFragmentManager.popBackStack()
        startServicePrinter()
        headerInput.checkBluetoothConnection()
    }
}
