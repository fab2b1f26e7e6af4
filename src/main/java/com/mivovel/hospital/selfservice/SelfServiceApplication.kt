package com.mivovel.hospital.selfservice

import android.app.Application
import com.orhanobut.hawk.Hawk
import com.pridatia.helper.GlobalVar
import timber.log.Timber

/**
 * The app's start: the Hawk store, logging, GlobalVar's context and the selected printer's
 * connection.
 */
open class SelfServiceApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        Hawk.init(this).build()
        Timber.plant(Timber.DebugTree())
        // GlobalVar gets its context before startServicePrinter reads its printer list.
        GlobalVar.getInstance(this)
        // Static, so it runs here without an activity.
        BaseActivity.startServicePrinter(this)
    }
}
