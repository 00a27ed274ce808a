/*
 * Runs a Retrofit call asynchronously and reports the outcome to an IResponse listener, tagged
 * with the endpoint string so one listener can tell calls apart. callService checks connectivity
 * first, shows the progress dialog only for the login endpoint, then enqueues the call. Every
 * callback path dismisses the dialog. Success bodies and 400 or 500 error bodies go to onSuccess,
 * other HTTP codes go to onError, and transport or reading failures go to onFailed. Call
 * setLoadingMessage before callService so the dialog has its text when shown.
 */
package com.prirara.funracecaractivitygames.network

import android.app.ProgressDialog
import android.content.Context

import com.prirara.funracecaractivitygames.R
import com.prirara.funracecaractivitygames.utility.AppUtility

import java.io.IOException
import java.net.SocketTimeoutException

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CallApi(private val context: Context, private val iResponse: IResponse) {

    private var progressDialog : ProgressDialog? = ProgressDialog(context)
    private var loadingMessage : String? = null

    private fun showLoadingDialog(isShow : Boolean) {
        val dialog = progressDialog ?: return
        if (isShow && !dialog.isShowing) {
            dialog.show()
        } else {
            dialog.dismiss()
        }
    }

    /**
     * The listener is notified before the dialog is dismissed.
     */
    private fun successResponse(serverJson : String, endPoint: String) {
        iResponse.onSuccess(serverJson, endPoint)
        showLoadingDialog(false)
    }

    fun callService(call: Call<ResponseBody>, endPoint: String) {

        // Without a connection the call is never enqueued and the listener gets no callback, only
        // a toast.
        if (NetworkUtility.isConnectedToNetwork(context)) {
            when (endPoint) {
                ApiConstants.LOGIN -> showLoadingDialog(true)
            }

            call.enqueue(object : Callback<ResponseBody> {
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    iResponse.onFailed(t, endPoint)
                    showLoadingDialog(false)
                    // SocketTimeoutException is a subclass of IOException, so it must be matched
                    // first or timeouts would show the no-internet toast.
                    when (t) {
                        is SocketTimeoutException -> AppUtility.showToast(context, context.getString(R.string.server_not_available))
                        is IOException -> AppUtility.showToast(context, context.getString(R.string.no_internet))
                        else -> t.printStackTrace()
                    }
                }

                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>?) {
                    try {
                        response?.let {
                            showLoadingDialog(false)
                            // 400 and 500 error bodies are passed on as regular responses
                            when {
                                // body() and errorBody() are forced non-null; a null body throws,
                                // and the catch below turns that into onFailed.
                                it.isSuccessful -> successResponse(it.body()!!.string(), endPoint)
                                it.code() == 400 -> successResponse(it.errorBody()!!.string(), endPoint)
                                it.code() == 500 -> successResponse(it.errorBody()!!.string(), endPoint)
                                else -> iResponse.onError(it.errorBody()!!.string(), endPoint)
                            }
                        }
                    } catch (e: Exception) {
                        showLoadingDialog(false)
                        e.printStackTrace()
                        iResponse.onFailed(e, endPoint)
                    }
                }
            })
        } else {
            AppUtility.showToast(context, context.getString(R.string.no_internet))
        }
    }

    /**
     * Also makes the dialog non-cancelable and clears its title.
     */
    fun setLoadingMessage(message: String) {
        loadingMessage = message
        progressDialog?.setCancelable(false)
        progressDialog?.setTitle("")
        progressDialog?.setMessage(loadingMessage)
    }

}
