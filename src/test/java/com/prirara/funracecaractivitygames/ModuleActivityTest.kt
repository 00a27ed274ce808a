/*
 * Exercises the module grid built from the installed content. It covers the title and layout,
 * which activity each module type opens, the purchase lock, the parent-code dialog and the mute
 * button. installContent runs before each activity is built, and the looper is idled after clicks
 * so that delayed work and started activities can be seen.
 */
package com.prirara.funracecaractivitygames

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.prirara.funracecaractivitygames.activities.BaseActivity
import com.prirara.funracecaractivitygames.activities.FillInTheBlankModule.FillInTheBlankCategoryActivity
import com.prirara.funracecaractivitygames.activities.ModuleActivity
import com.prirara.funracecaractivitygames.activities.htmlModules.ModuleCategoryActivity
import com.prirara.funracecaractivitygames.activities.htmlModules.ModuleSubCategoryAcivity
import com.prirara.funracecaractivitygames.activities.quizModule.QuizCategoryActivity
import com.prirara.funracecaractivitygames.adapter.GeneralModuleAdapter
import com.prirara.funracecaractivitygames.dialogs.LevelLockDialog
import com.prirara.funracecaractivitygames.helper.Constants
import com.prirara.funracecaractivitygames.utility.SharedPrefManager

import java.time.Duration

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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ModuleActivityTest {

    private lateinit var activity: ModuleActivity

    @Before
    fun setUp() {
        installContent()
        // Every MediaPlayer reports a length of 1000 ms and no preparation delay, so the music and
        // effects prepare without real audio.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        activity = Robolectric.buildActivity(ModuleActivity::class.java).setup().get()
    }

    private val grid get() = activity.findViewById<RecyclerView>(R.id.list_horizontal)

    /**
     * Idles one second of looper time after the click to cover delayed starts, then returns the
     * started intent, or null if nothing opened.
     */
    private fun click(position: Int): Intent? {
        grid.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        return shadowOf(activity).nextStartedActivity
    }

    private fun lockShown(position: Int) =
        (grid.findViewHolderForAdapterPosition(position) as GeneralModuleAdapter.GeneralModuleViewHolder).lockIv.visibility == View.VISIBLE

    @Test
    fun showsTheContentsModulesInTwoColumnsWithTitleAndButtons() {
        assertEquals("Fun Race Car Activity Games", activity.findViewById<TextView>(R.id.moduleTitleTV).text.toString())
        // Five modules are shown in two columns. The names of the first four are checked here.
        assertEquals(5, grid.adapter!!.itemCount)
        assertEquals(2, (grid.layoutManager as GridLayoutManager).spanCount)
        val names = (0..3).map { (grid.findViewHolderForAdapterPosition(it) as GeneralModuleAdapter.GeneralModuleViewHolder).moduleNameTv.text.toString() }
        assertEquals(listOf("Letters", "Colors", "Shapes", "Words"), names)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.iv_scroll_down).visibility)
        assertTrue(activity.findViewById<ImageView>(R.id.backIv).drawable != null)
    }

    @Test
    fun aClickOpensTheScreenOfTheModulesType() {
        // Each module type opens its own activity: Letters opens the sub-category screen, Colors
        // opens the quiz with semi_path "Module/colors/", and Shapes opens the category screen.
        assertEquals("Letters" to listOf("A is for Apple", "B is for Ball"), screenOf(click(0)!!.also {
            assertEquals(ModuleSubCategoryAcivity::class.java.name, it.component!!.className)
        }))
        val quiz = click(1)!!
        assertEquals(QuizCategoryActivity::class.java.name, quiz.component!!.className)
        assertEquals("Module/colors/", quiz.getStringExtra("semi_path"))
        assertEquals(listOf("Warm Colors", "Cool Colors"), screenOf(quiz).second)
        val matching = click(2)!!
        assertEquals(ModuleCategoryActivity::class.java.name, matching.component!!.className)
        assertEquals(listOf("Round Shapes", "Shapes with Corners"), screenOf(matching).second)
    }

    @Test
    fun aLockedModuleOffersThePurchaseUntilItIsBought() {
        // The ad is shown and the fourth module is locked until the purchase is made.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.adView).visibility)
        assertTrue(lockShown(3))
        // A locked module opens nothing. It shows a LevelLockDialog under the tag "Module
        // Activity" instead.
        assertNull(click(3))
        val dialog = activity.supportFragmentManager.findFragmentByTag("Module Activity") as LevelLockDialog
        // Tapping buy doesn't unlock anything by itself, because the locks change only when
        // onProductPurchased is called.
        dialog.requireView().findViewById<View>(R.id.lockBuyBtn).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(lockShown(3))
        assertFalse(lockShown(0))

        // Calling onProductPurchased directly, as the billing flow would, stores
        // is_item_purchased, hides the ad and clears the lock. The module then opens its
        // fill-in-the-blank screen.
        activity.onProductPurchased(Constants.PRODUCT_ID, null)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(SharedPrefManager.getInstance(activity).getBooleanByKey("is_item_purchased"))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.adView).visibility)
        assertFalse(lockShown(3))
        val blanks = click(3)!!
        assertEquals(FillInTheBlankCategoryActivity::class.java.name, blanks.component!!.className)
        assertEquals(listOf("Animal Words"), screenOf(blanks).second)
    }

    @Test
    fun theParentButtonAsksForTheSpelledCodeAndOnlyTheRightCodeOpensTheParentSection() {
        // One ads entry fills the list that the parent section shows once the right code is
        // entered.
        BaseActivity.appAds = """[{"name":"Fun Puzzle Games","link":"https://example.com/puzzle"}]"""
        activity.findViewById<View>(R.id.parentSectionIv).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        fun id(name: String, type: String) = activity.resources.getIdentifier(name, type, activity.packageName)
        // The words zero to nine are read from resources, so indexOf turns the spelled hint back
        // into digits. For example, the hint "three, one, four" gives the code [3, 1, 4].
        val words = listOf("zero", "one", "two", "three", "four", "five", "six", "seven", "eight", "nine")
            .map { activity.getString(id(it, "string")) }
        val code = dialog.findViewById<TextView>(R.id.hint).text.split(", ").map { words.indexOf(it) }
        fun type(digit: Int) = dialog.findViewById<View>(id("num$digit", "id")).performClick()

        // The third digit completes the entry and triggers the check. A wrong code shows a toast
        // and leaves the dialog open.
        listOf(0, 0, 0).forEach(::type)
        assertEquals(activity.getString(R.string.wrong_code), ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.isShowing)
        // Each press of remove deletes one digit, so three presses clear the whole entry.
        repeat(3) { dialog.findViewById<View>(R.id.remove).performClick() }
        assertEquals("", dialog.findViewById<TextView>(R.id.input1).text.toString())

        // The right code closes the dialog and opens a list of the ads. Clicking an item starts an
        // intent whose data is that item's link.
        code.forEach(::type)
        assertFalse(dialog.isShowing)
        val parentSection = ShadowDialog.getLatestDialog() as android.app.AlertDialog
        assertEquals("Fun Puzzle Games", parentSection.listView.adapter.getItem(0))
        shadowOf(parentSection.listView).performItemClick(0)
        assertEquals("https://example.com/puzzle", shadowOf(activity).nextStartedActivity.dataString)

        // The close button shuts the dialog without any code being entered.
        activity.findViewById<View>(R.id.parentSectionIv).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.close).performClick()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun theMuteButtonSwitchesTheMusicAndTheChoiceStays() {
        val preferences = SharedPrefManager.getInstance(activity)
        // When unmuted, music_path holds the background track. Muting clears it and stores
        // is_mute.
        assertEquals("background.wav", preferences.getStringByKey("music_path"))
        activity.findViewById<View>(R.id.muteUnMuteIv).performClick()
        assertTrue(preferences.getBooleanByKey("is_mute"))
        assertEquals("", preferences.getStringByKey("music_path"))

        // A new activity reads the stored flag, so it shows the music-off icon and keeps
        // music_path empty.
        val again = Robolectric.buildActivity(ModuleActivity::class.java).setup().get()
        assertEquals(R.drawable.music_off, shadowOf(again.findViewById<ImageView>(R.id.muteUnMuteIv).drawable).createdFromResId)
        assertEquals("", preferences.getStringByKey("music_path"))
    }
}
