/*
 * Builds OkHttp clients that log full request and response bodies and wait up to 60 seconds to
 * connect and to read. The variant that takes a certificate stream also installs the socket
 * factory and trust manager from SSLCertificates and uses OkHttp's standard hostname verifier.
 */
package com.pridatia.connection

import java.io.IOException
import java.io.InputStream
import java.security.GeneralSecurityException
import java.security.NoSuchAlgorithmException
import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.internal.tls.OkHostnameVerifier
import okhttp3.logging.HttpLoggingInterceptor

object HttpClient {
    private val CONNECT_TIME_OUT = 60
    private val READ_TIME_OUT = 60
    fun getOkHttpClient(): OkHttpClient {

        // Each call builds a new client, so callers do not share a connection pool.
        return OkHttpClient.Builder()
            .addInterceptor(HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY))
            .connectTimeout(CONNECT_TIME_OUT.toLong(), TimeUnit.SECONDS)
            .readTimeout(READ_TIME_OUT.toLong(), TimeUnit.SECONDS)
            .build()

    }


    @Throws(GeneralSecurityException::class, IOException::class)
    fun getOkHttpClient(inputCertificates: InputStream): OkHttpClient? {
        try {
            val sslCertificates = SSLCertificates(inputCertificates)
            return OkHttpClient.Builder()
                .sslSocketFactory(sslCertificates.sslSocketFactory!!, sslCertificates.trustManager!!)
                .hostnameVerifier(OkHostnameVerifier.INSTANCE)
                .addInterceptor(HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY))
                .connectTimeout(CONNECT_TIME_OUT.toLong(), TimeUnit.SECONDS)
                .readTimeout(READ_TIME_OUT.toLong(), TimeUnit.SECONDS)
                .build()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
            // NoSuchAlgorithmException yields null, while other GeneralSecurityException and
            // IOException failures reach the caller.
            return null
        }

    }


}
