package com.prirara.funracecaractivitygames

import android.os.Looper

import java.time.Duration

import org.robolectric.Shadows.shadowOf

/**
 * Runs the main looper, letting the app's background threads work, until done() holds.
 */
fun waitFor(seconds: Int = 10, done: () -> Boolean) {
    val end = System.currentTimeMillis() + seconds * 1000L
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(10)
    }
}
