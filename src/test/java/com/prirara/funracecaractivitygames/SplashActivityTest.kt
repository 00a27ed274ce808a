/*
 * Runs the splash screen against a MockWebServer on the API base URL's port. The tests check the
 * first-run content install, how a paid package id is treated, when the subscription zip is
 * downloaded, and sharing through the file provider. Private splash methods are called through
 * reflection to test each branch on its own after a normal launch.
 */
package com.prirara.funracecaractivitygames

import android.content.Intent
import android.graphics.BitmapFactory

import com.prirara.funracecaractivitygames.activities.BaseActivity
import com.prirara.funracecaractivitygames.activities.ModuleActivity
import com.prirara.funracecaractivitygames.activities.SplashActivity
import com.prirara.funracecaractivitygames.helper.AssetsHelper
import com.prirara.funracecaractivitygames.utility.AppUtility
import com.prirara.funracecaractivitygames.utility.SharedPrefManager

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    /**
     * The field initialisers run once per test, so each test gets its own server.
     */
    private val server: MockWebServer = serverAt(R.string.api_base_url)
    private val filesDir = RuntimeEnvironment.getApplication().filesDir
    private val preferences = SharedPrefManager.getInstance(RuntimeEnvironment.getApplication())

    @After
    fun tearDown() = server.shutdown()

    private fun launch(): Pair<SplashActivity, Intent> {
        // Every launch asks for the ads list, so each launch queues an empty JSON array as the
        // answer.
        server.enqueue(MockResponse().setBody("[]"))
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        var next: Intent? = null
        waitFor { shadowOf(splash).nextStartedActivity?.also { next = it } != null }
        return splash to next!!
    }

    /**
     * Finds the private method by its name and argument count, takes the first match and makes it
     * callable.
     */
    private fun SplashActivity.call(method: String, vararg args: Any) = SplashActivity::class.java.declaredMethods
        .first { it.name == method && it.parameterCount == args.size }.apply { isAccessible = true }.invoke(this, *args)

    @Test
    fun firstLaunchInstallsTheContentAndOpensTheModules_laterLaunchesSkipTheCopy() {
        // The first launch extracts the bundled zip, writes the marker text file, deletes the zip,
        // loads the ads and sets neither paid flag.
        assertEquals(ModuleActivity::class.java.name, launch().second.component!!.className)
        assertTrue(File(filesDir, "manifest.json").isFile)
        assertTrue(File(filesDir, "funracecaractivitygames.txt").isFile)
        assertFalse(File(filesDir, "funracecaractivitygames.zip").exists())
        assertEquals("/appads-android.php", server.takeRequest().path)
        assertEquals("[]", BaseActivity.appAds)
        assertFalse(preferences.getBooleanByKey("is_paid_app"))
        assertFalse(preferences.getBooleanByKey("is_item_purchased"))

        // The manifest's modified time is set to 0, and it is still 0 after the second launch,
        // which shows the copy was skipped.
        File(filesDir, "manifest.json").setLastModified(0)
        assertEquals(ModuleActivity::class.java.name, launch().second.component!!.className)
        assertEquals(0L, File(filesDir, "manifest.json").lastModified())
    }

    @Test
    fun aPaidPackageIdCountsAsPurchased() {
        val splash = launch().first
        // A package id in the paid form sets both is_paid_app and is_item_purchased.
        splash.call("checkForFreeAndPaidApps", "com.paid.prirara.funracecaractivitygames")
        assertTrue(preferences.getBooleanByKey("is_paid_app"))
        assertTrue(preferences.getBooleanByKey("is_item_purchased"))
    }

    @Test
    fun theSubscribeDownloadWaitsThreeDays_a404KeepsTheInstalledVersionOrReportsNoContent() {
        val splash = launch().first
        // A date of now is within three days, so no download is tried and only the launch's ads
        // request is recorded.
        preferences.setStringForKey(AppUtility.getCurrentDateString(), "last_modified_date")
        splash.call("checkForDownloadZip")
        waitFor { shadowOf(splash).nextStartedActivity != null }
        assertEquals(1, server.requestCount)

        server.enqueue(MockResponse().setResponseCode(404))
        // With no usable date and last_version still unset, a 404 ends with the no-content toast
        // and no screen opens.
        preferences.setStringForKey("", "last_modified_date")
        splash.call("checkForDownloadZip")
        waitFor { ShadowToast.getTextOfLatestToast() == splash.getString(R.string.no_assets_found_on_server) }
        assertNull(shadowOf(splash).nextStartedActivity)

        server.enqueue(MockResponse().setResponseCode(404))
        preferences.setIntegerForKey(1, "last_version")
        // 4 × 24 × 3600 × 1000 = 345,600,000 ms back, which is past the three-day wait.
        val fourDaysAgo = Date(System.currentTimeMillis() - 4 * 24 * 3600 * 1000L)
        preferences.setStringForKey(SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(fourDaysAgo), "last_modified_date")
        splash.call("checkForDownloadZip")
        waitFor { shadowOf(splash).nextStartedActivity != null }
        // This discards the launch's ads request. Each later download asks for last_version plus
        // one: 0 + 1 gives 1.zip and 1 + 1 gives 2.zip. With version 1 installed, the 404 still
        // lets the next screen open.
        server.takeRequest()
        assertEquals("/Appplatform/funracecaractivitygames/1.zip", server.takeRequest().path)
        assertEquals("/Appplatform/funracecaractivitygames/2.zip", server.takeRequest().path)
    }

    @Test
    fun contentImagesAreSharedThroughTheFileProvider() {
        launch()
        val helper = AssetsHelper(RuntimeEnvironment.getApplication())
        val uri = helper.uriFromFile("icon-back.png")
        // uriFromFile maps a name under Assets to a content URI under the provider's assets path.
        // uriToBitmap reads it back, and the result is compared by width with a direct decode of
        // the same file.
        assertEquals("content://com.paid.prirara.mathwordproblem.provider/assets/icon-back.png", uri.toString())
        val expected = BitmapFactory.decodeFile(File(filesDir, "Assets/icon-back.png").path)
        assertEquals(expected.width, helper.uriToBitmap(uri)!!.width)
    }
}
