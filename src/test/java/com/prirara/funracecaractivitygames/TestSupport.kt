/*
 * Shared helpers for the Robolectric tests. They wait on the main looper, install the bundled
 * content as a first run would, start MockWebServer on a port that a URL setting names, and open
 * the screen that an intent points to.
 */
package com.prirara.funracecaractivitygames

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.ListView
import android.widget.TextView

import com.prirara.funracecaractivitygames.utility.DecompressZip

import java.io.File
import java.net.InetAddress
import java.net.URL
import java.time.Duration

import okhttp3.mockwebserver.MockWebServer

import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Runs the main looper, letting the app's background threads work, until done() holds.
 */
fun waitFor(seconds: Int = 10, done: () -> Boolean) {
    // The deadline is in real time, so a condition that never holds fails with "timed out" after
    // the given number of seconds.
    val end = System.currentTimeMillis() + seconds * 1000L
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        // Advances the looper's clock by 100 ms and runs the tasks that are due. The short real
        // sleep then gives the app's background threads time to post their results.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(10)
    }
}

/**
 * Extracts the bundled content as the splash does on a first run.
 */
fun installContent() {
    val app = RuntimeEnvironment.getApplication()
    val zip = File(app.filesDir, "content.zip")
    // The asset is copied to a real file first, because DecompressZip reads through ZipFile, which
    // needs a file.
    app.assets.open("funracecaractivitygames.zip").use { input -> zip.outputStream().use { input.copyTo(it) } }
    // The progress callback does nothing; extraction is finished when the constructor returns.
    DecompressZip(zip, app.filesDir.absolutePath) {}
}

/**
 * A server on this machine at the address and port that the given URL setting names.
 */
fun serverAt(setting: Int) = MockWebServer().apply {
    // Only the port is taken from the setting. For example, a URL naming port 8080 gets a server
    // listening on this machine at 8080.
    start(InetAddress.getByName("127.0.0.1"), URL(RuntimeEnvironment.getApplication().getString(setting)).port)
}

/**
 * Opens the screen an intent names, as the system would.
 */
fun started(intent: Intent): Activity =
    Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()

/**
 * Opens the screen an intent names and gives its title and listed items.
 */
fun screenOf(intent: Intent): Pair<String, List<String>> {
    val activity = started(intent)
    val list = activity.findViewById<ListView>(R.id.list)
    // Each list item is turned into text through its toString.
    val items = (0 until list.adapter.count).map { list.adapter.getItem(it).toString() }
    return activity.findViewById<TextView>(R.id.title).text.toString() to items
}
