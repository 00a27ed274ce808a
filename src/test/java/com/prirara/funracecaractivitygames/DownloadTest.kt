/*
 * Checks what happens when a module whose folder isn't installed is clicked. The module's zip is
 * fetched from a MockWebServer on the content server's configured port, extracted into filesDir
 * and opened, or else an error toast is shown. installContent runs before the activity starts, so
 * the module list can be read. Adapter position 4 is the numbers module that the tests click.
 */
package com.prirara.funracecaractivitygames

import android.content.Context
import android.net.ConnectivityManager
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.prirara.funracecaractivitygames.activities.ModuleActivity
import com.prirara.funracecaractivitygames.activities.htmlModules.ContentActivity
import com.prirara.funracecaractivitygames.helper.FileHelper

import java.io.File

import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer

import okio.Buffer

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DownloadTest {

    private lateinit var server: MockWebServer
    private lateinit var activity: ModuleActivity
    /**
     * A getter rather than a stored value, so it reads the activity that setUp assigns for each
     * test.
     */
    private val filesDir get() = activity.filesDir

    @Before
    fun setUp() {
        installContent()
        server = serverAt(R.string.content_server_url)
        activity = Robolectric.buildActivity(ModuleActivity::class.java).setup().get()
    }

    @After
    fun tearDown() = server.shutdown()

    private fun clickNumbers() =
        activity.findViewById<RecyclerView>(R.id.list_horizontal).findViewHolderForAdapterPosition(4)!!.itemView.performClick()

    @Test
    fun aMissingModuleIsDownloadedInstalledAndOpened() {
        // The archive is read from a server folder in the project, through a path relative to the
        // directory the tests run in.
        val zip = File("server/Appplatform/funracecaractivitygames/Module/numbers.zip").readBytes()
        server.enqueue(MockResponse().setBody(Buffer().write(zip)))
        clickNumbers()
        var opened: android.content.Intent? = null
        // nextStartedActivity removes the intent from the queue, so the first intent found is kept
        // in opened for the checks below.
        waitFor { shadowOf(activity).nextStartedActivity?.also { opened = it } != null }

        assertEquals("/Appplatform/funracecaractivitygames/Module/numbers.zip", server.takeRequest().path)
        assertTrue(File(filesDir, "Module/numbers/numbers.json").isFile)
        assertTrue(File(filesDir, "Assets/numbers_bg.png").isFile)
        // The archive places the module's files under Module/numbers and its images under Assets.
        // No top-level numbers folder is left behind.
        assertFalse(File(filesDir, "numbers").exists())
        assertEquals(ContentActivity::class.java.name, opened!!.component!!.className)
        assertEquals("Counting", screenOf(opened!!).first)
    }

    @Test
    fun aModuleMissingOnTheServerShowsError404AndLeavesNoFolder() {
        server.enqueue(MockResponse().setResponseCode(404))
        clickNumbers()
        // The request count shows that the fetch was tried before the toast is read.
        waitFor { server.requestCount == 1 && ShadowToast.getTextOfLatestToast() != null }
        assertEquals(activity.getString(R.string.error_404), ShadowToast.getTextOfLatestToast())
        assertFalse(File(filesDir, "numbers").exists())
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun withoutANetworkNothingIsFetched() {
        // With no network, the click stops at the toast before any request is sent.
        shadowOf(activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        clickNumbers()
        assertEquals(activity.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast())
        assertEquals(0, server.requestCount)
    }

    @Test
    fun fileHelperDeletesAndExtractsAsItsCallersExpect() {
        val helper = FileHelper(activity)
        File(filesDir, "sub/deeper").mkdirs()
        File(filesDir, "sub/deeper/a.txt").writeText("a")
        File(filesDir, "paidWordProblem.zip").writeText("zip")
        // Every nested folder is removed, but the file named paidWordProblem.zip is kept.
        assertTrue(helper.deleteRootDirChildren(filesDir))
        assertEquals(listOf("paidWordProblem.zip"), filesDir.list()!!.toList())

        File(filesDir, "sub/deeper/a.txt").apply { parentFile!!.mkdirs() }.writeText("a")
        assertTrue(helper.deleteDir(File(filesDir, "sub")))
        assertFalse(File(filesDir, "sub").exists())

        var result: Boolean? = null
        // A text file that isn't an archive makes extract report false. The result comes through a
        // callback, so the test waits for it.
        helper.extract(File(filesDir, "paidWordProblem.zip").path) { result = it }
        waitFor { result != null }
        assertFalse(result!!)
    }
}
