/*
 * Gives every screen one shared base: companion helpers read the content's JSON manifests from the
 * app's files folder, and instance methods handle billing, banner and interstitial ads, background
 * music, analytics and the parent section. Each activity builds its own BillingProcessor in
 * onCreate and releases it in onDestroy. The music player and the fetched app ads live in the
 * companion, so they outlast any one screen. A purchase goes from LevelLockDialog through
 * billingProcessor to onProductPurchased, which stores the is_item_purchased flag that
 * checkForAds, checkInterstitialAds and the module grid read. openParentSection lists nothing
 * until getAppAds has stored a reply.
 */
package com.prirara.funracecaractivitygames.activities

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

import com.anjlab.android.iab.v3.BillingProcessor
import com.anjlab.android.iab.v3.TransactionDetails
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.analytics.GoogleAnalytics
import com.google.android.gms.analytics.HitBuilders
import com.google.android.gms.analytics.Tracker
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.prirara.funracecaractivitygames.R
import com.prirara.funracecaractivitygames.callbacks.IAdClickListener
import com.prirara.funracecaractivitygames.callbacks.IItemPurchased
import com.prirara.funracecaractivitygames.callbacks.IParentalLockSuccess
import com.prirara.funracecaractivitygames.customViews.ParentalLockDialog
import com.prirara.funracecaractivitygames.helper.AssetsHelper
import com.prirara.funracecaractivitygames.helper.Constants
import com.prirara.funracecaractivitygames.helper.InterstitialAdHelper
import com.prirara.funracecaractivitygames.models.Manifest
import com.prirara.funracecaractivitygames.models.ModuleCategory
import com.prirara.funracecaractivitygames.models.ModuleContent
import com.prirara.funracecaractivitygames.models.ModuleManifest
import com.prirara.funracecaractivitygames.models.ModuleQuizCategory
import com.prirara.funracecaractivitygames.models.UserModel
import com.prirara.funracecaractivitygames.network.ApiConstants
import com.prirara.funracecaractivitygames.network.CallApi
import com.prirara.funracecaractivitygames.network.IApiInterface
import com.prirara.funracecaractivitygames.network.IResponse
import com.prirara.funracecaractivitygames.utility.SharedPrefManager

import java.io.File

import org.json.JSONArray

import retrofit2.Retrofit

/**
 * What every screen shares: the content's manifests, billing, ads, music, analytics and the
 * parent section.
 */
open class BaseActivity : FragmentActivity(), BillingProcessor.IBillingHandler {

    /**
     * Null until onCreate runs; its callbacks come back to this activity through IBillingHandler.
     */
    var billingProcessor: BillingProcessor? = null
    /**
     * Stays null until firebaseAnalyticsInstance is called.
     */
    var firebaseAnalytics: FirebaseAnalytics? = null
    /**
     * Built on first access and then kept for the life of this activity.
     */
    val googleAnalyticsTracker: Tracker by lazy { GoogleAnalytics.getInstance(this).newTracker(packageName) }
    /**
     * Only one listener is held; each setOnIItemPurchased call replaces the last.
     */
    private var iItemPurchased: IItemPurchased? = null

    /**
     * Companion state is shared by all activities in the process, not held per screen.
     */
    companion object {
        /**
         * The app ads that getAppAds fetched at launch, listed in the parent section.
         */
        var appAds: String? = null

        /**
         * One background music player for all screens, so the music goes on across them.
         */
        private var mediaPlayer: MediaPlayer? = null

        /**
         * The reified type lets TypeToken capture the full generic type, so a list such as
         * ArrayList<ModuleQuizCategory> gets typed elements. Returns null when the path is not a
         * regular file.
         */
        private inline fun <reified T> read(context: Context, path: String): T? {
            val file = File(context.filesDir, path)
            return if (file.isFile) Gson().fromJson<T>(file.readText(), object : TypeToken<T>() {}.type) else null
        }

        /**
         * The !! throws when manifest.json is absent from the files folder.
         */
        fun rootManifest(context: Context): Manifest = read(context, "manifest.json")!!

        /**
         * The !! throws when user.json is absent.
         */
        fun userManifest(context: Context): UserModel = read(context, "user.json")!!

        fun moduleManifest(resource: String, context: Context): ModuleManifest = read(context, resource)!!

        /**
         * Reads the same file as moduleCategory, but as a list, and the !! throws when the module
         * is not there.
         */
        fun moduleQuizCategory(resource: String, moduleId: String, context: Context): ArrayList<ModuleQuizCategory> =
            read(context, "Module/$moduleId/$moduleId.json")!!

        /**
         * Null while the module is not downloaded yet.
         */
        fun moduleCategory(resource: String, moduleId: String, context: Context): ModuleCategory? =
            read(context, "Module/$moduleId/$moduleId.json")

        /**
         * The path is relative to the files folder, and the !! throws when that file is absent.
         */
        fun moduleContent(path: String, context: Context): ModuleContent = read(context, path)!!
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created on every screen so that billing callbacks reach whichever activity is in front.
        billingProcessor = BillingProcessor(this, null, this)
    }

    override fun onDestroy() {
        // Released before super.onDestroy so the billing connection does not outlive the activity.
        billingProcessor?.release()
        super.onDestroy()
    }

    fun fileDirectoryPath() = AssetsHelper(this).fileDirectoryPath()

    fun isSubscribeApp() = SharedPrefManager.getInstance(this).getBooleanByKey("is_subscribe_app")

    fun openMainActivity() {
        // Finishing this screen keeps Back from returning to it.
        startActivity(Intent(this, ModuleActivity::class.java))
        finish()
    }

    /**
     * Plainly lists what a module screen was handed.
     */
    fun showList(title: String, items: List<String>) {
        // Replaces the whole layout, so views found earlier no longer belong to the screen.
        setContentView(R.layout.activity_list)
        findViewById<TextView>(R.id.title).text = title
        findViewById<ListView>(R.id.list).adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, items)
    }

    fun consumeProduct() {
        // Consuming PRODUCT_ID lets the same product be bought again.
        billingProcessor?.consumePurchase(Constants.PRODUCT_ID)
    }

    fun setOnIItemPurchased(listener: IItemPurchased) {
        iItemPurchased = listener
    }

    override fun onProductPurchased(productId: String, details: TransactionDetails?) {
        // The flag is written before the listener runs, so a rebind started by the listener
        // already reads the module as unlocked.
        SharedPrefManager.getInstance(this).setBooleanForKey("is_item_purchased", true)
        iItemPurchased?.OnItemSuccessfullyPurchased()
    }

    override fun onPurchaseHistoryRestored() {}

    override fun onBillingError(errorCode: Int, error: Throwable?) {
        Log.e("IAP", "Billing error $errorCode: $error")
    }

    override fun onBillingInitialized() {}

    fun getAppAds() {
        // Retrofit runs callbacks on the main executor, so the IResponse methods may store appAds
        // without thread hand-off.
        val api = Retrofit.Builder().baseUrl(getString(R.string.api_base_url)).callbackExecutor(ContextCompat.getMainExecutor(this)).build()
            .create(IApiInterface::class.java)
        CallApi(this, object : IResponse {
            override fun onSuccess(json: String, endPoint: String) {
                // Kept as the raw JSON string; openParentSection parses it each time it is opened.
                appAds = json
            }

            override fun onFailed(t: Throwable, endPoint: String) {
                // Failures are only logged, and appAds keeps whatever it held before.
                Log.e("AppAds", "$endPoint failed: $t")
            }

            override fun onError(json: String, endPoint: String) {
                Log.e("AppAds", "$endPoint error: $json")
            }
        }).callService(api.getAppAds(), ApiConstants.APP_ADS)
    }

    fun sendReferrerData(tracker: Tracker, screenName: String) {
        // The screen name stays set on the tracker, so later hits from it carry this name too.
        tracker.setScreenName(screenName)
        tracker.send(HitBuilders.ScreenViewBuilder().build())
    }

    fun firebaseAnalyticsInstance() {
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)
    }

    private fun isItemPurchased() = SharedPrefManager.getInstance(this).getBooleanByKey("is_item_purchased")

    /**
     * Shows the banner and loads an interstitial for an unpaid user.
     */
    fun checkForAds() {
        // A paid user gets the banner hidden and no ads loaded.
        if (isItemPurchased()) {
            removeBanner()
            return
        }
        // The run is skipped when the current layout has no adView.
        findViewById<AdView>(R.id.adView)?.run {
            visibility = View.VISIBLE
            loadAd(AdRequest.Builder().build())
        }
        InterstitialAdHelper.getInstance(this)
    }

    fun checkInterstitialAds() {
        val interstitialAd = InterstitialAdHelper.mInterstitialAd
        // The == true check also covers a null ad, so all three conditions must hold before
        // anything is shown.
        if (!isItemPurchased() && Constants.interstitialIdAvailabe && interstitialAd?.isLoaded == true) {
            interstitialAd.show()
        }
    }

    fun removeBanner() {
        findViewById<View>(R.id.adView)?.visibility = View.GONE
    }

    /**
     * Keeps the module grid clear of a shown banner.
     */
    fun setCategoryListMargin() {
        // Does nothing on layouts without list_horizontal. Its layout params must be margin
        // params, or the cast throws.
        val list = findViewById<View>(R.id.list_horizontal) ?: return
        val banner = findViewById<View>(R.id.adView)
        (list.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin =
            if (banner?.visibility == View.VISIBLE) banner.layoutParams.height else 0
        // Needed so the new margin takes effect at once.
        list.requestLayout()
    }

    /**
     * Plays the content's music file from Assets, or stops the music while muted.
     */
    fun setBackgroundMusic(audio: String?) {
        val preferences = SharedPrefManager.getInstance(this)
        // Null or empty audio, or the mute flag, stops the music and clears the stored path, so
        // the next unmuted call starts playback afresh.
        if (audio.isNullOrEmpty() || preferences.getBooleanByKey("is_mute")) {
            mediaPlayer?.release()
            mediaPlayer = null
            preferences.setStringForKey("", "music_path")
            return
        }
        // The same file already playing is left running, so moving between screens with the same
        // music does not restart it.
        if (mediaPlayer != null && audio == preferences.getStringByKey("music_path")) return
        mediaPlayer?.release()
        mediaPlayer = try {
            MediaPlayer().apply {
                // No separator is added after fileDirectoryPath, so it must end with one. The file
                // is read from the Assets folder under it.
                setDataSource("${fileDirectoryPath()}Assets/$audio")
                isLooping = true
                // prepare is synchronous and blocks until the file is ready.
                prepare()
                start()
                // The path is stored only after start succeeds, so a failed file is retried on its
                // next call.
                preferences.setStringForKey(audio, "music_path")
            }
        } catch (e: Exception) {
            Log.e("Music", "Cannot play $audio: $e")
            // The player stays null after a failure, so the next call goes past the same-path
            // check and tries again.
            null
        }
    }

    /**
     * Asks for the parental code; only the right code opens the parent section, which lists the
     * app ads.
     */
    fun openParentSection() {
        ParentalLockDialog(this, object : IParentalLockSuccess {
            override fun onSuccess() {
                // When parsing throws, for instance for a reply that is not a JSON array, the
                // dialog lists nothing.
                val ads = try {
                    JSONArray(appAds)
                } catch (e: Exception) {
                    JSONArray()
                }
                // Each entry is read as an object with a name. Its link is read only when that row
                // is tapped.
                val names = Array(ads.length()) { ads.getJSONObject(it).getString("name") }
                // A tap opens the link only when this activity implements IAdClickListener; on
                // other screens it does nothing.
                AlertDialog.Builder(this@BaseActivity)
                    .setTitle(R.string.parent_section)
                    .setItems(names) { _, which ->
                        (this@BaseActivity as? IAdClickListener)?.onAdClick(this@BaseActivity, ads.getJSONObject(which).getString("link"))
                    }
                    .show()
            }
        }).show()
    }
}
