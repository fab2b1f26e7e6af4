/*
 * Each screen extends this activity. onCreate loads the current language's texts into string,
 * which the dialogs and login callbacks read. A login goes from onCallServiceLogin to the server.
 * On return code 0000 it stores the session in GlobalVar, the entry and language in AutoLogin, and
 * the logos. It then either opens the next screen and finishes, or, for reLogin, sets flags and
 * pops the back stack. reQuestConfigHospital chains one or two downloads through fetch and ends in
 * refreshLanguage, which calls the concrete screen's own relabel method.
 */
package com.mivovel.hospital.selfservice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.github.kittinunf.fuel.Fuel;
import com.github.kittinunf.fuel.core.FuelError;
import com.github.kittinunf.fuel.core.Handler;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.mivovel.hospital.AutoLogin;
import com.mivovel.hospital.ExtensionsKt;
import com.mivovel.hospital.dialog.DialogErrorMSG;
import com.mivovel.hospital.helper.CallService;
import com.mivovel.hospital.helper.ConnectChecked;
import com.mivovel.hospital.helper.Constant;
import com.mivovel.hospital.helper.ImageFile;
import com.mivovel.hospital.helper.URLRequest;
import com.mivovel.hospital.listener.CallBack;
import com.mivovel.hospital.models.DataConfigLanguage;
import com.mivovel.hospital.models.DataConfigLanguageHospital;
import com.mivovel.hospital.models.LanguageConfig;
import com.mivovel.hospital.models.Printer;
import com.mivovel.hospital.models.receive.M_Login;
import com.mivovel.hospital.models.request.M_RequestLogin;
import com.mivovel.hospital.printer.ServicesPrinter2;
import com.mivovel.hospital.sunmi.SunmiPrintHelper2;
import com.pridatia.connection.NetworkConnect;
import com.pridatia.helper.GlobalVar;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import kotlin.Unit;
import retrofit2.Call;
import timber.log.Timber;

/**
 * Superclass of the three screens: the screen texts of the current language, moving between the
 * screens, the login call, the language download and the printer connection.
 */
public class BaseActivity extends FragmentActivity {

    /**
     * Set in onCreate. Any dialog or callback that reads it needs onCreate to have run.
     */
    private DataConfigLanguage string;
    /** Set when a re-login from this screen succeeded; the screen acts on it when its back stack changes. */
    private boolean reLogin = false;
    /** After a re-login: -1 when the new parameters have input fields, else 0 (the screen stays). */
    private int checkInputStation = 0;
    /**
     * Held so that onDestroy can stop the two-second polling when the screen goes away.
     */
    private Disposable connectionStream;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before a subclass's onCreate goes past super, so its labels can already read
        // getString().
        setDefaultLanguage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when initStreamCheckConnection was never called.
        if (connectionStream != null) connectionStream.dispose();
    }

    public DataConfigLanguage getString() {
        return string;
    }

    public void setString(DataConfigLanguage string) {
        this.string = string;
    }

    public boolean isReLogin() {
        return reLogin;
    }

    public void setReLogin(boolean reLogin) {
        this.reLogin = reLogin;
    }

    public int getCheckInputStation() {
        return checkInputStation;
    }

    public void setDefaultLanguage() {
        string = ExtensionsKt.getDataConfigLanguage(this);
    }

    /**
     * Reads GlobalVar.dataLanguage again, for example after a download replaced it.
     */
    public void setLanguageRestring() {
        setDefaultLanguage();
    }

    public void nextActivity(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    /**
     * The screen finishes right after starting the next one, so back from the new screen does not
     * return here.
     */
    public void nextActivityAndFinish(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
        finish();
    }

    /**
     * With showMode, the GlobalVar server mode follows the version after a space. If the package
     * lookup fails, the version part is empty and the result starts "Version " with nothing after
     * it.
     */
    public String getVersionName(boolean showMode) {
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Timber.e("getVersionName : %s", e.getMessage());
        }
        return showMode ? "Version " + version + " " + GlobalVar.Companion.getServerMode() : "Version " + version;
    }

    public AutoLogin getAutoLogin() {
        // A new instance each time. AutoLogin holds only file paths, so instances can be used
        // interchangeably.
        return new AutoLogin();
    }

    /**
     * Watches the connection and shows login.warning_connect_internet each time it is lost.
     */
    public void initStreamCheckConnection() {
        // Polls every 2 seconds, starting at once. distinctUntilChanged passes only changes, so
        // the dialog shows once per loss, not on every tick while offline. For example, the ticks
        // true, true, false, false, true pass true, false, true, which gives one dialog. The
        // interval ticks on RxJava's computation scheduler, and observeOn moves the dialog to the
        // main thread.
        connectionStream = Observable.interval(0, 2, TimeUnit.SECONDS)
                .map(tick -> Boolean.TRUE.equals(ConnectChecked.INSTANCE.isConnected(this)))
                .distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(connected -> {
                    if (!connected) {
                        buildErrorMessageDialog(string.getLogin().getWarning_connect_internet(),
                                string.getLogin().getWarning_connect_internet_ok());
                    }
                });
    }

    public void buildErrorMessageDialog(String message, String textOk) {
        // The OK callback passed here does no work.
        new DialogErrorMSG(this, message, textOk, () -> Unit.INSTANCE).show();
    }

    /**
     * Shows message; with endSession, OK ends the session and goes back to the login screen.
     */
    public void doShowError(String message, boolean endSession, Activity activity) {
        // The dialog belongs to activity, not this, so it can be shown over another screen. Its OK
        // text is always warning_information_correct_ok.
        new DialogErrorMSG(activity, message, string.getLogin().getWarning_information_correct_ok(), () -> {
            if (endSession) {
                // Login is started before finishAffinity closes this screen and the ones below it
                // in the task. This leaves ActivityLogin with no earlier screens to go back to.
                GlobalVar.Companion.clearALL();
                activity.startActivity(new Intent(activity, ActivityLogin.class));
                activity.finishAffinity();
            }
            return Unit.INSTANCE;
        }).show();
    }

    /**
     * Logs in; on 0000 stores the token, profile and parameters, the saved entry and language and
     * the logos, then opens the next screen, or for a re-login sets isReLogin and closes the
     * fragment on top so that the screen's back-stack listeners act on it.
     */
    public void onCallServiceLogin(String user, String password, String pincode, Activity activity, boolean isReLogin) {
        // The request sends the current GlobalVar langCode along with the credentials.
        NetworkConnect<CallService> networkConnect = new NetworkConnect<>(activity, URLRequest.Companion.getEndpointAuthen(), CallService.class);
        networkConnect.callService(networkConnect.service().reqLogin(new M_RequestLogin(user, password, pincode, GlobalVar.Companion.getLangCode())),
                new CallBack<M_Login>() {
                    @Override
                    public void onSuccess(Call<M_Login> call, M_Login response) {
                        // Any other return code, including null, shows the server's message and
                        // stores nothing.
                        if (!"0000".equals(response.getReturn_code())) {
                            buildErrorMessageDialog(response.getReturn_message(), string.getLogin().getWarning_information_correct_ok());
                            return;
                        }
                        GlobalVar.Companion.setUserToken(response.getUser_token());
                        GlobalVar.Companion.setProfile(response);
                        // The result is what getInputData below reads, and it is also what the
                        // receipt printer takes its layout from.
                        GlobalVar.Companion.setParameters(new checkParameter().separateParameters(response.getParameter(), response.getReceipt_amount()));
                        AutoLogin autoLogin = getAutoLogin();
                        // reLogin reads this back by splitting on commas into four fields, in this
                        // order.
                        autoLogin.writeAuthFile(user + "," + password + "," + pincode + "," + GlobalVar.Companion.getServerMode());
                        autoLogin.clearAuthFileLang();
                        autoLogin.writeAuthFileLang(GlobalVar.Companion.getLangCode());
                        new ImageFile(activity).MakeDefaultFolder();
                        new ImageFile(activity).SaveLogoApp(response.getHospital_logo());
                        new ImageFile(activity).SaveLogoPrinter(response.getPrint_logo());

                        // Non-empty input data sends the user to InputDataActivity. Otherwise they
                        // go to the station list.
                        boolean hasInput = !GlobalVar.Companion.getParameters().getInputData().isEmpty();
                        if (isReLogin) {
                            // The flags are set before popBackStack because the pop is what the
                            // screen reacts to. popBackStack is asynchronous, so the flags are in
                            // place when the change is reported.
                            checkInputStation = hasInput ? -1 : 0;
                            setReLogin(true);
                            getSupportFragmentManager().popBackStack();
                        } else {
                            nextActivityAndFinish(new Intent(getApplicationContext(),
                                    hasInput ? InputDataActivity.class : ActivityStationService.class), Constant.Companion.getREQUEST_CODE_DEFAULT());
                        }
                    }

                    @Override
                    public void onError(Call<M_Login> call, Throwable t) {
                        Timber.e("onCallServiceLogin : %s", t.getMessage());
                        // Every transport failure shows the internet warning, whatever caused it.
                        buildErrorMessageDialog(string.getLogin().getWarning_connect_internet(), string.getLogin().getWarning_connect_internet_ok());
                    }
                });
    }

    /**
     * Logs in again with the saved entry.
     */
    public void reLogin() {
        // A missing file reads as "". Splitting that gives one element, so the length check below
        // fails and the warning is shown.
        String[] entry = getAutoLogin().readAuthFile().split(",");
        if (entry.length < 4) {
            buildErrorMessageDialog(string.getLogin().getWarning_information_correct(), string.getLogin().getWarning_information_correct_ok());
            return;
        }
        // Restored into GlobalVar before the call, because the login writes this mode back into
        // the saved entry.
        GlobalVar.Companion.setServerMode(entry[3]);
        onCallServiceLogin(entry[0], entry[1], entry[2], this, true);
    }

    /**
     * Downloads the hospital's language list into GlobalVar.dataHospital and, when no language is
     * stored or the list gives another version, the current language's file; then refreshes the
     * screen's labels.
     */
    public void reQuestConfigHospital() {
        fetch(URLRequest.Companion.getEndpointConfigHospital(), value -> {
            // A JsonSyntaxException here is caught in fetch and only logged, and GlobalVar is then
            // left unchanged.
            DataConfigLanguageHospital hospital = new Gson().fromJson(value, DataConfigLanguageHospital.class);
            GlobalVar.Companion.setDataHospital(hospital);
            for (LanguageConfig language : hospital.getLang()) {
                // A file is fetched only for the entry whose code equals langCode. It is fetched
                // when no language data is loaded yet (empty version) or when the listed version
                // differs from the stored one. For example, a stored version 3 and a listed
                // version 4 start a download, while a listed 3 does not.
                if (language.getCode().equals(GlobalVar.Companion.getLangCode())
                        && (GlobalVar.Companion.getDataLanguage().getVersion().isEmpty()
                        || !language.getVersion().equals(GlobalVar.Companion.getVersionLanguageConfig()))) {
                    // If this download fails, the labels are not refreshed, because
                    // refreshLanguage runs only in its callback.
                    fetch(language.getLink(), file -> {
                        DataConfigLanguage config = new Gson().fromJson(file, DataConfigLanguage.class);
                        // The version is stored so that the next reQuestConfigHospital compares
                        // against it.
                        GlobalVar.Companion.setVersionLanguageConfig(config.getVersion());
                        GlobalVar.Companion.setDataLanguage(config);
                        refreshLanguage();
                    });
                    // Ends the loop so that refreshLanguage runs once, after the download instead
                    // of now.
                    return;
                }
            }
            refreshLanguage();
        });
    }

    private interface OnText {
        void onText(String text);
    }

    /** Downloads url's text on the main thread's callback; a failure or a file that is not JSON is logged. */
    private void fetch(String url, OnText onText) {
        // Parsing happens inside onText, so bad JSON from either download reaches the catch below.
        Fuel.INSTANCE.get(url, null).responseString(new Handler<String>() {
            @Override
            public void success(String value) {
                try {
                    onText.onText(value);
                } catch (JsonSyntaxException e) {
                    Timber.e("%s : %s", url, e.getMessage());
                }
            }

            @Override
            public void failure(FuelError error) {
                Timber.e("%s : %s", url, error.getMessage());
            }
        });
    }

    /** Refreshes the screen's labels, as LanguageAdapter does after a language is chosen. */
    private void refreshLanguage() {
        // Calls the relabel method of the concrete screen type. Other subclasses are left as they
        // are. InputDataActivity also relabels its list adapter.
        if (this instanceof ActivityLogin) {
            ((ActivityLogin) this).langLoginInterface(false);
        } else if (this instanceof ActivityStationService) {
            ((ActivityStationService) this).languageInterface(false);
        } else if (this instanceof InputDataActivity) {
            ((InputDataActivity) this).languageInterface(false);
            ((InputDataActivity) this).languageInterfaceAdapter();
        }
    }

    public void startServicePrinter() {
        startServicePrinter(this);
    }

    /**
     * Connects the selected printer of GlobalVar.dataPrinter: Bixolon through ServicesPrinter2,
     * SunmiK1 through SunmiPrintHelper2.
     */
    public static void startServicePrinter(Context context) {
        // Static so the Application can call it before any screen exists. Each selected entry is
        // started, and names other than the two below are skipped.
        for (Printer printer : GlobalVar.Companion.getDataPrinter()) {
            if (!printer.isSelect()) continue;
            if (printer.getName().equals("Bixolon")) {
                context.startService(new Intent(context, ServicesPrinter2.class));
            } else if (printer.getName().equals("SunmiK1")) {
                SunmiPrintHelper2.Companion.getInstance().connect(context);
            }
        }
    }
}
