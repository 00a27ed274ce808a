package com.prirara.funracecaractivitygames

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.prirara.funracecaractivitygames.activities.SplashActivity

import java.io.File

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The start, as the launcher does it: opens SplashActivity, runs until the module screen shows,
 * prints what each screen shows and writes target/module-screen.png. Run by the README's start
 * command; the normal test run leaves it out.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun show(activity: Activity) =
        println("${activity.javaClass.simpleName} shows: ${texts(activity.window.decorView)}")

    @Test
    fun start() {
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launcher).setup().get()
        show(splash)
        var next: Intent? = null
        waitFor(30) { shadowOf(splash).nextStartedActivity?.also { next = it } != null }
        val modules = Robolectric.buildActivity(Class.forName(next!!.component!!.className) as Class<Activity>, next)
            .setup().get()
        waitFor { true }
        show(modules)
        val root = modules.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/module-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Module screen written to target/module-screen.png")
    }
}
