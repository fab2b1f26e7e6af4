/*
 * Retrofit result callback: onSuccess gets the typed body, onError the failure.
 */
package com.mivovel.hospital.listener

import retrofit2.Call

interface CallBack<T> {
    fun onSuccess(call: Call<T>, response: T)
    fun onError(call: Call<T>, t: Throwable)
}
