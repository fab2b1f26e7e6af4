/*
 * Login screen of the self-service app. It routes straight on when GlobalVar.userToken is already
 * set: to InputDataActivity if parameters.inputData has entries, otherwise to
 * ActivityStationService. Otherwise it asks for storage permissions, and once write access is
 * granted, setAutoLogin tries to log in from a saved entry and language or falls back to
 * reQuestConfigHospital. Manual login goes through onClick, which shares onCallServiceLogin with
 * auto-login. A language picker fragment overlays the form, and long-pressing the logo changes
 * GlobalVar.serverMode.
 */
package com.mivovel.hospital.selfservice

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.app.ActivityCompat
import com.mivovel.hospital.dialog.LanguageFragment
import com.mivovel.hospital.getDataConfigLanguage
import com.mivovel.hospital.helper.Constant
import com.pridatia.helper.GlobalVar
import timber.log.Timber

class ActivityLogin : BaseActivity(), View.OnClickListener, View.OnLongClickListener {

    private val TAG = javaClass.simpleName
    private val REQUEST = 112
    /**
     * Created lazily on the first tap of the language button, then reused as the same instance for
     * every later replace into fl_lang.
     */
    private val languageFragment by lazy {
        LanguageFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_login)
        // Pan mode shifts the window so the focused input stays visible above the keyboard,
        // instead of resizing the layout.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        // Runs first so a user who already has a token is sent onward immediately; onCreate still
        // finishes wiring the views afterwards because there is no early return.
        nextActivity()
        requestPermission()
        findViewById<Button>(R.id.btLogin).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivLogoQueue).setOnLongClickListener(this)
        findViewById<TextView>(R.id.tvVersion).text = getVersionName(true)
        initStreamCheckConnection()
        // False skips the back-stack pop, since no language fragment can be open yet at startup.
        langLoginInterface(false)
        findViewById<RelativeLayout>(R.id.constraintLayout).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {
                // Tapping outside the picker closes it; if the back stack is empty,
                // popBackStackImmediate simply returns false.
                supportFragmentManager.popBackStackImmediate()
            }
        })
        findViewById<Button>(R.id.btnlang).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Added to the back stack so that either the system back button or the root-layout
                // tap above can remove it. commitAllowingStateLoss lets the commit succeed even
                // after state is saved, at the risk that it is lost on restore.
                supportFragmentManager.beginTransaction().replace(R.id.fl_lang, languageFragment, null).addToBackStack(null).commitAllowingStateLoss()
            }

        })
    }




    /**
     * Empty token means the user stays on this screen; the same routing rule is repeated at the
     * top of setAutoLogin.
     */
    private fun nextActivity() {
        if (GlobalVar.userToken != "") {
            if (GlobalVar.parameters.inputData.isNotEmpty()) {
                nextActivityAndFinish(
                    Intent(applicationContext, InputDataActivity::class.java),
                    Constant.REQUEST_CODE_DEFAULT
                )
            } else {
                nextActivityAndFinish(
                    Intent(applicationContext, ActivityStationService::class.java),
                    Constant.REQUEST_CODE_DEFAULT
                )
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissionsList: Array<String>, grantResults: IntArray
    ) {
        // Only the first result is examined, which is WRITE_EXTERNAL_STORAGE given the order
        // requested, and requestCode is ignored. On denial nothing happens. Below API 23 no
        // request is made, so this callback never fires and auto-login never runs.
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            setAutoLogin()
            Timber.d("requestPermission result: ${checkWriteExternalPermission()}")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Timber.d("onActivityResult : $requestCode, $resultCode , $data")
        // After a re-login flow returns, the token is checked again whatever resultCode came back.
        if (requestCode == Constant.REQUEST_CODE_RE_LOGIN) {
            nextActivity()
            Timber.d("onActivityResult reLogin: $requestCode, $resultCode , $data")
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the foreground, not just on creation.
        setLanguageRestring()
    }

    /**
     * Order of precedence: an existing token wins; then the saved entry is used only if write
     * permission is held; with no permission nothing happens.
     */
    private fun setAutoLogin() {
        Timber.d("userToken : ${if (GlobalVar.userToken != "") "set" else "empty"}")
        if (GlobalVar.userToken != "") {
            if (GlobalVar.parameters.inputData.isNotEmpty()) {
                nextActivityAndFinish(
                    Intent(applicationContext, InputDataActivity::class.java),
                    Constant.REQUEST_CODE_DEFAULT
                )
            } else {
                nextActivityAndFinish(
                    Intent(applicationContext, ActivityStationService::class.java),
                    Constant.REQUEST_CODE_DEFAULT
                )
            }
        } else if (checkWriteExternalPermission()) {
            val list = getAutoLogin().readAuthFile()
            val lang = getAutoLogin().readAuthFileLang()

            // Both the entry and the language must be non-empty, otherwise the hospital config is
            // requested instead.
            if (list != "" && lang != "") {
                try {
                    // Saved entry: username,password,pincode,serverMode
                    val split = list.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    // Server mode and language are stored before the login call so they are
                    // already in place when it runs.
                    GlobalVar.serverMode = split[3]
                    GlobalVar.langCode = lang
                    onCallServiceLogin(
                        split[0],
                        split[1],
                        split[2],
                        this@ActivityLogin, false
                    )

                } catch (e: Exception) {
                    Timber.e("Exception Login : ${e.message}")
                }
            } else {
                reQuestConfigHospital()
            }
        }
    }

    private fun requestPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Runtime permission prompts exist only from API 23; the result arrives asynchronously
            // in onRequestPermissionsResult with code 100.
            ActivityCompat.requestPermissions(
                this@ActivityLogin,
                arrayOf(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                ), 100
            )
        }
        // Logs the state at request time, before the user has answered the prompt.
        Timber.d("requestPermission : ${checkWriteExternalPermission()}")
    }

    /**
     * Only write access is checked; the read permission requested alongside it is not consulted
     * here.
     */
    private fun checkWriteExternalPermission(): Boolean {
        return checkCallingOrSelfPermission(
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED
    }

    // Long-pressing the logo opens a dialog for switching the server mode.
    override fun onLongClick(v: View): Boolean {
        // Compared by view, so only the logo opens the server dialog.
        if (v == findViewById<ImageView>(R.id.ivLogoQueue)) {
            val dialog = Dialog(this)
            dialog.setContentView(R.layout.dialog_select_server)
            val btClose = dialog.findViewById<View>(R.id.btClose) as Button
            val btSelect = dialog.findViewById<View>(R.id.btSelect) as Button
            val etServer = dialog.findViewById<View>(R.id.etServer) as EditText

            btSelect.setOnClickListener {
                when {
                    // Input is upper-cased before matching, so any letter case works as long as
                    // its upper-case form equals one of the constants.
                    etServer.text.toString().toUpperCase() == Constant.SERVER_SIT -> {
                        GlobalVar.serverMode = Constant.SERVER_SIT
                    }
                    etServer.text.toString().toUpperCase() == Constant.SERVER_UAT -> {
                        GlobalVar.serverMode = Constant.SERVER_UAT
                    }
                    etServer.text.toString().toUpperCase() == Constant.SERVER_PRODUCTION -> {
                        GlobalVar.serverMode = Constant.SERVER_PRODUCTION
                    }
                    else -> {
                        if (GlobalVar.langCode == resources.getString(R.string.eng)){
                            Toast.makeText(this@ActivityLogin, getString(R.string.eng_txt_invalid_parameter), Toast.LENGTH_SHORT).show()
                        }
                        else{
                            Toast.makeText(this@ActivityLogin, getString(R.string.thai_txt_invalid_parameter), Toast.LENGTH_SHORT).show()
                        }

                        // Unrecognised input shows an invalid-parameter toast, in English only
                        // when langCode equals the eng string, and still resets the mode to
                        // production.
                        GlobalVar.serverMode = Constant.SERVER_PRODUCTION
                    }
                }
                // Version label is redrawn after every selection, including the fallback to
                // production.
                findViewById<TextView>(R.id.tvVersion).text = getVersionName(true)
                dialog.dismiss()
            }

            btClose.setOnClickListener {
                dialog.dismiss()
            }

            dialog.show()
        }
        // Returning false leaves the long-press unconsumed.
        return false
    }

    /**
     * Called with true to also close the language fragment after a language change; labels are
     * then re-read from the freshly loaded strings.
     */
    fun langLoginInterface(isBackStack: Boolean) {
        val language = getDataConfigLanguage(this@ActivityLogin)
        // Must run before the getString() reads below, or the hints would come from the previous
        // language.
        setString(language)
        if (isBackStack) {
            supportFragmentManager.popBackStack()
        }
        findViewById<EditText>(R.id.etUsername).hint = getString().login.username
        findViewById<EditText>(R.id.etPassword).hint = getString().login.password
        findViewById<EditText>(R.id.etPincode).hint = getString().login.pincode
        findViewById<Button>(R.id.btLogin).text = getString().login.login

        // Only "en" gets the English label; any other code, empty included, shows the Thai one.
        if (GlobalVar.langCode == "en") {
            findViewById<Button>(R.id.btnlang).text = "English"
        } else {
            findViewById<Button>(R.id.btnlang).text = "ไทย"
        }

        Timber.d("langCode login: -----------${GlobalVar.langCode}--------- , ${getString().login.login}")
    }

    override fun onClick(v: View) {

        // Views other than the login button fall through without action.
        when (v) {
            findViewById<Button>(R.id.btLogin) -> {
                // All three fields must be filled; otherwise an error dialog is shown in the
                // current language and no login call is made.
                if (
                    findViewById<EditText>(R.id.etUsername).text.isNotEmpty()
                    && findViewById<EditText>(R.id.etPassword).text.isNotEmpty()
                    && findViewById<EditText>(R.id.etPincode).text.isNotEmpty()
                ) {
                    Timber.d("btLogin : 2")
                    onCallServiceLogin(
                        findViewById<EditText>(R.id.etUsername).text.toString().trim(),
                        findViewById<EditText>(R.id.etPassword).text.toString().trim(),
                        findViewById<EditText>(R.id.etPincode).text.toString().trim(),
                        this@ActivityLogin, false
                    )
                } else {
                    buildErrorMessageDialog(
                        getString().login.warning_all_information,
                        getString().login.warning_all_information_ok
                    )
                    Timber.d("btLogin : 1 ${getString().login.warning_all_information} , ${getString().login.warning_all_information_ok}")
                }
            }
        }

    }

    /**
     * Below API 23 every permission counts as granted; from 23 on, the first missing one returns
     * false.
     */
    private fun hasPermissions(vararg permissions: String): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (permission in permissions) {
                if (ActivityCompat.checkSelfPermission(this, permission)
                    != PackageManager.PERMISSION_GRANTED
                ) {
                    return false
                }
            }
        }
        return true
    }
}
