/*
 * Retrofit service declarations: getAppAds issues a GET, and loginUser posts form-encoded
 * credentials with platform and bundle identifier as URL query parameters. Both return raw bodies
 * for CallApi.
 */
package com.prirara.funracecaractivitygames.network

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface IApiInterface {
    @GET(ApiConstants.APP_ADS)
    fun getAppAds(): Call<ResponseBody>

    @FormUrlEncoded
    @POST(ApiConstants.LOGIN)
    fun loginUser(@Field("Email") email: String,
                  @Field("Password") password: String,
                  @Query("Platform") platform: String,
                  @Query("BundleIdentifier") bundleIdentifier: String): Call<ResponseBody>

}
