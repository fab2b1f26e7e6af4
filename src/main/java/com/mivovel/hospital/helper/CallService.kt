/*
 * Retrofit service declaring three POST calls, each returning a Call that runs only when the
 * caller executes or enqueues it. Login sends no header, while the station and queue calls send a
 * user token in a header, so a token must already be held before they are made.
 */
package com.mivovel.hospital.helper

import com.mivovel.hospital.models.receive.M_Login
import com.mivovel.hospital.models.receive.M_SubmitQueue
import com.mivovel.hospital.models.receive.P_StationList2
import com.mivovel.hospital.models.request.M_RequestEmptyObject
import com.mivovel.hospital.models.request.M_RequestLogin
import com.mivovel.hospital.models.request.M_RequestSubmitQueue
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface CallService {

    @POST("Login")
    fun reqLogin(@Body mRequestLogin: M_RequestLogin): Call<M_Login>

    @POST("GetStationList")
    fun reqStation(@Header("X-QueqHospital-UserToken") userToken: String,
                   @Body mRequestEmptyObject: M_RequestEmptyObject): Call<P_StationList2>

    /**
     * The relative path is resolved against whatever base URL the Retrofit instance was built
     * with.
     */
    @POST("SubmitQueue_V2")
    fun reqNewSubmitQueue(@Header("X-QueqHospital-UserToken") userToken: String,
                       @Body mRequestSubmitQueue: M_RequestSubmitQueue): Call<M_SubmitQueue>

}
