/*
 * Drives CallApi against a local MockWebServer under Robolectric and records every IResponse
 * callback as one line of text in results, so each test reads the outcome as a plain string. The
 * tests cover which HTTP codes count as success, which failure shows which toast, and the loading
 * dialog around sign-in.
 */
package com.prirara.funracecaractivitygames

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.os.Handler
import android.os.Looper

import com.prirara.funracecaractivitygames.network.ApiConstants
import com.prirara.funracecaractivitygames.network.CallApi
import com.prirara.funracecaractivitygames.network.IApiInterface
import com.prirara.funracecaractivitygames.network.IResponse

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.SocketPolicy

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

import retrofit2.Retrofit

@RunWith(RobolectricTestRunner::class)
class CallApiTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own running server, activity
     * and results list.
     */
    private val server = MockWebServer().apply { start() }
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val results = mutableListOf<String>()
    private val callApi = CallApi(activity, object : IResponse {
        override fun onSuccess(json: String, endPoint: String) { results += "success $json" }
        override fun onFailed(t: Throwable, endPoint: String) { results += "failed ${t.javaClass.simpleName}" }
        override fun onError(json: String, endPoint: String) { results += "error $json" }
    })
    /**
     * Retrofit posts its callbacks to the main looper, as it would on a device, so they run only
     * while waitFor idles that looper. The one-second read timeout makes an unanswered request
     * fail quickly.
     */
    private val api = Retrofit.Builder().baseUrl(server.url("/"))
        .client(OkHttpClient.Builder().readTimeout(1, TimeUnit.SECONDS).build())
        .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
        .build().create(IApiInterface::class.java)

    @After
    fun tearDown() = server.shutdown()

    /**
     * The size is taken before waiting, so the method returns only the line that this call added.
     * That lets one test make several calls in a row and read each result.
     */
    private fun call(response: MockResponse): String {
        server.enqueue(response)
        callApi.callService(api.getAppAds(), ApiConstants.APP_ADS)
        val count = results.size
        waitFor { results.size > count }
        return results.last()
    }

    @Test
    fun bodiesOf200_400And500AreResultsAndOtherCodesErrors() {
        // Codes 200, 400 and 500 all reach onSuccess with their body. Code 410 goes to onError.
        assertEquals("success ads", call(MockResponse().setBody("ads")))
        assertEquals("success bad", call(MockResponse().setResponseCode(400).setBody("bad")))
        assertEquals("success oops", call(MockResponse().setResponseCode(500).setBody("oops")))
        assertEquals("error gone", call(MockResponse().setResponseCode(410).setBody("gone")))
        // takeRequest returns the first recorded request, so this checks the path of the first
        // call. All four calls use the same endpoint.
        assertEquals("/appads-android.php", server.takeRequest().path)
    }

    @Test
    fun failuresAreReportedWithTheirToast() {
        // NO_RESPONSE runs into the one-second read timeout and shows the server-not-available
        // toast. DISCONNECT_AT_START fails as a plain IOException and shows the no-internet toast.
        assertEquals("failed SocketTimeoutException", call(MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE)))
        assertEquals(activity.getString(R.string.server_not_available), ShadowToast.getTextOfLatestToast())
        assertEquals("failed IOException", call(MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START)))
        assertEquals(activity.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast())

        // With no active network, callService shows the toast without sending anything, so the
        // count stays at the two earlier requests.
        shadowOf(activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        callApi.callService(api.getAppAds(), ApiConstants.APP_ADS)
        assertEquals(activity.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast())
        assertEquals(2, server.requestCount)
    }

    @Test
    fun signInShowsTheLoadingDialogUntilTheAnswer() {
        server.enqueue(MockResponse().setBody("{}"))
        callApi.setLoadingMessage("Signing in")
        callApi.callService(api.loginUser("kid@example.com", "secret", "Android", activity.packageName), ApiConstants.LOGIN)
        // This check runs before waitFor idles the looper, so the answer can't have been delivered
        // yet.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        waitFor { results.isNotEmpty() }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        val request = server.takeRequest()
        assertEquals("POST", request.method)
        assertEquals("/Account/AppUserLogin?Platform=Android&BundleIdentifier=${activity.packageName}", request.path)
        // Email and Password travel as a URL-encoded form body, which is why the at sign arrives
        // as %40. Platform and BundleIdentifier travel in the query string.
        assertEquals("Email=kid%40example.com&Password=secret", request.body.readUtf8())
    }
}
