package com.prirara.funracecaractivitygames

import android.content.Intent

import com.prirara.funracecaractivitygames.activities.ModuleActivity
import com.prirara.funracecaractivitygames.activities.SplashActivity

import java.io.File

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    private fun launch(): Intent {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        var next: Intent? = null
        waitFor { shadowOf(splash).nextStartedActivity?.also { next = it } != null }
        return next!!
    }

    @Test
    fun firstLaunchInstallsTheContentAndOpensTheModules_laterLaunchesSkipTheCopy() {
        val filesDir = RuntimeEnvironment.getApplication().filesDir
        assertEquals(ModuleActivity::class.java.name, launch().component!!.className)
        assertTrue(File(filesDir, "manifest.json").isFile)
        assertTrue(File(filesDir, "funracecaractivitygames.txt").isFile)

        File(filesDir, "manifest.json").setLastModified(0)
        assertEquals(ModuleActivity::class.java.name, launch().component!!.className)
        assertEquals(0L, File(filesDir, "manifest.json").lastModified())
    }
}
