/*
 * Results of a CallApi request, each tagged with its endpoint.
 */
package com.prirara.funracecaractivitygames.network

interface IResponse {
    fun onSuccess(json: String, endPoint: String)
    /**
     * getAppAds treats a throwable here as a failed call and a body in onError as an error reply.
     */
    fun onFailed(t: Throwable, endPoint: String)
    fun onError(json: String, endPoint: String)
}
