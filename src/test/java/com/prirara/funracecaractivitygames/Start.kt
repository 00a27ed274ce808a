/*
 * Walks each shown screen's view tree and prints the non-blank text of every visible TextView. It
 * waits up to 30 seconds for the splash to move on, because a first run extracts the content. It
 * draws the module screen into a bitmap, which needs native graphics mode to produce real pixels.
 * To open a module, it finds the module's position by matching the name against the root
 * manifest's sequence, then waits for an activity, a fragment or a toast.
 */
package com.prirara.funracecaractivitygames

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.prirara.funracecaractivitygames.activities.BaseActivity
import com.prirara.funracecaractivitygames.activities.SplashActivity
import com.prirara.funracecaractivitygames.adapter.GeneralModuleAdapter

import java.io.File

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

/**
 * The start, as the launcher does it: opens SplashActivity, runs until the module screen shows,
 * prints what each screen shows and writes target/module-screen.png; with -Dopen=<module name> it
 * then clicks that module. Run by the README's start command; the normal test run leaves it out.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {

    /**
     * A hidden view ends the walk for its whole subtree, so text inside a hidden container is
     * never printed.
     */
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
        // Thirty seconds rather than the usual ten leaves time for the first-run extraction and
        // the ads request.
        waitFor(30) { shadowOf(splash).nextStartedActivity?.also { next = it } != null }
        val modules = started(next!!)
        show(modules)
        val root = modules.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The path is relative to the working directory, and the target folder must already exist
        // or opening the stream throws.
        File("target/module-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Module screen written to target/module-screen.png")
        // The module is opened only when the open system property is set.
        System.getProperty("open")?.let { open(modules as FragmentActivity, it) }
    }

    /**
     * Clicks the module of that name, as a user would, and prints what it opens.
     */
    private fun open(modules: FragmentActivity, name: String) {
        // The position in the root manifest's sequence is used as the adapter position. A name
        // that isn't found gives -1, which is passed on as it is.
        val position = BaseActivity.rootManifest(modules).sequence
            .indexOfFirst { BaseActivity.moduleManifest(it, modules).moduleName == name }
        (modules.findViewById<RecyclerView>(R.id.list_horizontal).adapter as GeneralModuleAdapter).invokeClick(null, position)
        var opened: Intent? = null
        // A click can end in any of three ways: a started activity, a fragment such as the lock
        // dialog, or a toast.
        waitFor(30) {
            shadowOf(modules).nextStartedActivity?.also { opened = it } != null ||
                modules.supportFragmentManager.fragments.isNotEmpty() || ShadowToast.getTextOfLatestToast() != null
        }
        ShadowToast.getTextOfLatestToast()?.let { println("Toast: $it") }
        opened?.let { show(started(it)) }
        (modules.supportFragmentManager.fragments.firstOrNull() as? DialogFragment)?.let {
            // A dialog fragment's texts come from its own window, not the activity's window.
            println("${it.javaClass.simpleName} shows: ${texts(it.dialog!!.window!!.decorView)}")
        }
    }
}
