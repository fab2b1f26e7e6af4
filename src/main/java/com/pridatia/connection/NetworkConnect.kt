/*
 * Generic helper that pairs a Retrofit service proxy of type T with an Activity and runs its calls
 * asynchronously behind a modal progress dialog. Either constructor builds Retrofit with a Gson
 * converter and a client from HttpClient. service() hands out the proxy, from which callers create
 * Call objects to pass to callService. callService reports to the CallBack and closes the dialog
 * when the call ends.
 */
package com.pridatia.connection

import android.app.Activity
import android.app.ProgressDialog

import com.mivovel.hospital.helper.ConnectChecked
import com.mivovel.hospital.listener.CallBack

import java.io.IOException
import java.io.InputStream
import java.security.GeneralSecurityException

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import timber.log.Timber

class NetworkConnect<T> {

    private var retrofit: Retrofit? = null
    private var t: T? = null
    private lateinit var activity: Activity

    private var dialog: ProgressDialog? = null
    private var isShowProgressDialog = true
    private var isDialog = true

    constructor(activity: Activity, baseUrl: String, service: Class<T>) {
        this.activity = activity
        this.retrofit = Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(HttpClient.getOkHttpClient())
            .addConverterFactory(GsonConverterFactory.create())
            .build()

        this.t = this.retrofit!!.create(service)
    }

    /**
     * If building the certificate client throws GeneralSecurityException or IOException, the error
     * is only printed and the proxy stays null, so service() then returns null.
     */
    constructor(activity: Activity, baseUrl: String, inputCertificates: InputStream, service: Class<T>) {
        this.activity = activity
        try {
            this.retrofit = Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(HttpClient.getOkHttpClient(inputCertificates)!!)
                .addConverterFactory(GsonConverterFactory.create())
                .build()

            this.t = this.retrofit!!.create(service)
        } catch (e: GeneralSecurityException) {
            this.retrofit = null
            e.printStackTrace()
        } catch (e: IOException) {
            this.retrofit = null
            e.printStackTrace()
        }


    }

    private fun createProgressDialog(): NetworkConnect<T> {
        // Overlapping calls share one dialog: the second call finds it present and skips creation,
        // the first call to finish dismisses it, and the later one finds nothing to close.
        if (dialog == null && isDialog) {
            dialog = ProgressDialog(activity)
            dialog?.setMessage("loading...")
            dialog?.setCancelable(false)
            dialog?.show()
        }
        return this
    }


    fun <M> callService(service: Call<M>, callBack: CallBack<M>) {
        // When the connectivity check reports false, the call is dropped: nothing is enqueued and
        // neither callback method runs.
        if (ConnectChecked.isConnected(activity)!!) {
            if (isShowProgressDialog)
                createProgressDialog()
            // On Android, Retrofit delivers these callbacks on the main thread, which is where the
            // dialog can be dismissed.
            service.enqueue(object : Callback<M> {
                override fun onResponse(call: Call<M>, response: Response<M>) {
                    if (response.isSuccessful) {
                        callBack.onSuccess(call, response.body()!!)
                    } else {
                        // Non-2xx responses are wrapped in HttpException, which carries the status
                        // code.
                        callBack.onError(call, HttpException(response))
                    }
                    dismissProgressDialog()
                }

                override fun onFailure(call: Call<M>, t: Throwable) {
                    callBack.onError(call, t)
                    dismissProgressDialog()
                }
            })
        }
    }


    fun service(): T? {
        return t
    }

    private fun dismissProgressDialog() {

        if (dialog != null) {
            if (dialog!!.isShowing) {
                try {
                    dialog?.dismiss()
                    dialog = null
                    gc()
                } catch (e: Exception) {
                    Timber.e("Exception progress : ${e.message}")
                }
            }

        }
    }

    fun setDialog(isDialog: Boolean) {
        this.isDialog = isDialog
    }

    private fun gc() {
        System.gc()
        System.runFinalization()
        Runtime.getRuntime().gc()
    }
}
