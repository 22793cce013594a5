/*
 * Retrofit interface that fetches a Configuration from a full URL given at each call, sending a
 * custom header value.
 */
package com.teltatra.easyhome.configuration

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Url

interface ConfigurationApi {

    @GET
    fun configuration(@Header("X-Norlania-GNU") gnu: String, @Url configurationUrl: String): Call<Configuration>

    companion object {
        const val baseUrl = "https://drive.google.com/"
    }

}
