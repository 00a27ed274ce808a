/*
 * Runs the launch screen: expansion-file apps first have their expansion zip downloaded through
 * the downloader library and validated, and other apps go straight to startApp. startApp records
 * paid, free-installer and subscription flags and reads the install referrer once. init then picks
 * how content arrives: subscription apps fetch a versioned server zip at most every three days,
 * and others copy and unpack a bundled asset zip unless it is already present. Successful paths
 * end in navigateToMainActivity, which opens the main screen after a delay. The downloader stub
 * exists only after initializeDownloadUI; it is connected in onStart and disconnected in onStop.
 */
package com.prirara.funracecaractivitygames.activities

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Color
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Messenger
import android.os.RemoteException
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.android.installreferrer.api.ReferrerDetails
import com.android.vending.expansion.zipfile.ZipResourceFile
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView
import com.google.android.gms.analytics.CampaignTrackingReceiver
import com.google.android.vending.expansion.downloader.DownloadProgressInfo
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller
import com.google.android.vending.expansion.downloader.Helpers
import com.google.android.vending.expansion.downloader.IDownloaderClient
import com.google.android.vending.expansion.downloader.IDownloaderService
import com.google.android.vending.expansion.downloader.IStub
import com.prirara.funracecaractivitygames.R
import com.prirara.funracecaractivitygames.callbacks.IDownloadListener
import com.prirara.funracecaractivitygames.customViews.GlideApp
import com.prirara.funracecaractivitygames.expansion.AppDownloaderService
import com.prirara.funracecaractivitygames.helper.Constants
import com.prirara.funracecaractivitygames.helper.FileHelper
import com.prirara.funracecaractivitygames.utility.AppUtility
import com.prirara.funracecaractivitygames.utility.DecompressZip
import com.prirara.funracecaractivitygames.utility.SharedPrefManager

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.Calendar
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.onComplete

/**
 * Implements IDownloaderClient so the downloader service can report state through
 * onDownloadStateChanged and progress through onDownloadProgress. These callbacks start once
 * onServiceConnected has built the remote proxy.
 */
class SplashActivity : BaseActivity(), IDownloaderClient {

    val XAPK_TAG = "ExpansionAPK"
    val SMOOTHING_FACTOR = 0.005f


    /**
     * Delay in milliseconds before openMainActivity runs. navigateToMainActivity lowers it to 1500
     * for subscription apps, and the new value stays for the life of this instance.
     */
    var SPLASH_TIMER = 3000L
    /**
     * Stays true until PlaySound has started the sound once. A configuration change, the
     * completion listener or the delayed splash step clears it, so the sound is not started again.
     */
    var isMediaPlayedOnce = true
    /**
     * A single worker thread, so install-referrer setup never blocks the main thread and queued
     * calls run one after another.
     */
    private val backgroundExecutor: Executor = Executors.newSingleThreadExecutor()
    private val INSTALL_TRACK_TAG = "InstallTracking"

    private val PERMISSION_REQUEST_CODE = 1

    /**
     * Assigned in startApp from Constants.getZipFile, or in checkForDownloadZip. init,
     * doesFileExist, copyFile and deleteZipAndNavigateToMain all read it, so it must be set before
     * init runs or reading it throws.
     */
    lateinit var zipName: String

    private var mFileHelper: FileHelper? = null
    internal var mCancelValidation: Boolean = false
    /**
     * Created in init. postDelayed calls are skipped while it is null, and onDestroy removes every
     * pending callback and message.
     */
    var handler: Handler? = null
    var mp: MediaPlayer? = null
    /**
     * Null until onServiceConnected builds the proxy. Button handlers use safe calls, so presses
     * made before that reach no service.
     */
    private var mRemoteService: IDownloaderService? = null
    /**
     * Created only for expansion-file apps, in initializeDownloadUI. It stays null otherwise, so
     * onStart and onStop skip connecting.
     */
    private var mDownloaderClientStub: IStub? = null
    /**
     * Holds the expected expansion files. It is filled in initExpansionAPKWork before
     * isExpansionFilesDelivered or verifyXAPKFiles dereference it.
     */
    internal var xAPKS: Array<XAPKFile>? = null


    /**
     * Connects the stub whenever the activity becomes visible so that download callbacks resume;
     * onStop mirrors this.
     */
    override fun onStart() {
        if (null != mDownloaderClientStub) {
            mDownloaderClientStub!!.connect(this)
        }
        super.onStart()
    }

    override fun onStop() {
        if (null != mDownloaderClientStub) {
            mDownloaderClientStub!!.disconnect(this)
        }
        super.onStop()
    }

    /**
     * Raises the cancel flag, then drops all pending handler work so that no delayed
     * openMainActivity call fires after destroy, and frees the media player.
     */
    override fun onDestroy() {
        this.mCancelValidation = true
        super.onDestroy()
        handler?.removeCallbacksAndMessages(null)
        if (mp != null) {
            mp?.release()
        }
    }

    /**
     * Decides whether a subscription app must fetch fresh content. Example: a last_modified_date
     * four days old gives a diff of 345,600,000 ms, and toDays gives 4, which is at least 3, so
     * version last_version + 1 is requested. A date one day old goes straight to the main screen,
     * and an empty stored date always triggers a download.
     */
    private fun checkForDownloadZip() {
        findViewById<ProgressBar>(R.id.progress_bar_horizontal).progress = 0
        zipName = "paidWordProblem.zip"
        mFileHelper = FileHelper(this)
        val lastVersion = SharedPrefManager.getInstance(this).getIntegerByKey("last_version")
        val lastModifiedDate = SharedPrefManager.getInstance(this).getStringByKey("last_modified_date")
        if (lastModifiedDate.isNullOrEmpty()) {
            Log.d("DownloadTAG", "Going to download, last modified date is null or empty")
            downloadZip(lastVersion + 1)
        } else {
            val date = AppUtility.convertStingToDate(lastModifiedDate)
            // If the stored string cannot be parsed, timeFrom falls back to 0, the difference
            // spans decades, and a download is started.
            val timeFrom: Long = date?.time ?: 0
            val currentCalendar = Calendar.getInstance()
            val currentTime: Long = currentCalendar.timeInMillis
            val diff = currentTime - timeFrom
            val diffDays = TimeUnit.MILLISECONDS.toDays(diff).toInt()
            Log.d("DownloadTAG", "Days diff from last modified date: $diffDays")
            if (diffDays >= 3) {
                //Download zip
                Log.d("DownloadTAG", "Going to download")
                downloadZip(lastVersion + 1)
            } else {
                Log.d("DownloadTAG", "Days span are less than 3, navigating to home")
                navigateToMainActivity()
            }
        }
    }

    /**
     * Builds the URL by appending the app folder name, the version and .zip to the server base;
     * for example, version 3 gives <base><appName>3.zip. Results return through the listener,
     * while exceptions thrown while starting the request are only logged.
     */
    private fun downloadZip(version: Int) {
        try {
            val appName = Constants.getAppFolderName(packageName)
            val url = "${getString(R.string.content_server_url)}$appName$version.zip"

            mFileHelper?.download(url, listener = object : IDownloadListener {
                override fun onProgress(progress: Int) {
                    findViewById<TextView>(R.id.status)?.text = "${getString(R.string.please_wait_download_in_progress)} ($progress%)"
                    findViewById<ProgressBar>(R.id.progress_bar_horizontal)?.progress = progress
                }

                // A 404 means the requested package is not on the server. If any version was
                // already stored, the existing content is kept; if even version 1 is missing, the
                // app cannot run and closes. Any other error with a message closes the screen, and
                // an error with an empty message that matches no 404 case leaves the screen as it
                // is.
                override fun onError(responseCode: Int?, errorMsg: String) {
                    val lastVersion = SharedPrefManager.getInstance(this@SplashActivity).getIntegerByKey("last_version")
                    if (responseCode != null && responseCode == 404 && lastVersion > 0) { //last version already downloaded
                        navigateToMainActivity()
                    } else if (responseCode != null && responseCode == 404 && version <= 1) { // local file does not exist
                        AppUtility.showToast(this@SplashActivity, getString(R.string.no_assets_found_on_server))
                        finish()
                    } else if (errorMsg.isNotEmpty()) {
                        AppUtility.showToast(this@SplashActivity, errorMsg)
                        finish()
                    }
                }

                override fun onFinish(filePath: String) {
                    Log.d("DownloadTAG", "Downloading finished")
                    onDownloadFinish(filePath, version)
                }
            })
        }catch (e:Exception){
            e.printStackTrace()
            Log.e("DownloadTAG", "downloadZip() Exception: --> $e")
        }

    }

    /**
     * Clears old extracted content on a background thread, and extraction starts only in
     * onComplete, after deletion has finished, so new files never mix with an older version.
     * last_version and last_modified_date are written only after a successful extraction, so a
     * failure keeps the previous values and the next launch tries again.
     */
    private fun onDownloadFinish(filePath: String, version: Int) {

        findViewById<TextView>(R.id.status)?.text = getString(R.string.finishing_up)
        doAsync {
            Log.d("DownloadTAG", "Deleting existing files/folders before extracting")
            mFileHelper?.deleteRootDirChildren(File(fileDirectoryPath()))
            onComplete {
                Log.d("DownloadTAG", "Deletion done")
                mFileHelper?.extract(filePath) { success ->
                    if (success) {
                        Log.d("DownloadTAG", "Extraction done")

                        //On Success
                        SharedPrefManager.getInstance(this@SplashActivity).setIntegerForKey(version, "last_version")
                        SharedPrefManager.getInstance(this@SplashActivity).setStringForKey(AppUtility.getCurrentDateString(),
                                "last_modified_date")
                        // The downloaded zip is removed only after its contents are unpacked and
                        // the new version is recorded.
                        mFileHelper?.deleteFile(filePath)

                        //Navigate To Main
                        navigateToMainActivity(true)
                    } else {
                        Log.d("DownloadTAG", "Extraction failed due to some error")
                        findViewById<TextView>(R.id.status)?.text = getString(R.string.some_unknown_error)
                        findViewById<ProgressBar>(R.id.progress_bar_horizontal)?.progress = 0
                    }
                }
            }
        }

    }


    /**
     * Clearing the flag here keeps a later PlaySound call from starting the sound a second time.
     */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        isMediaPlayedOnce = false
    }


    /**
     * The theme is set before super.onCreate so it applies to the inflated layout. Fresco is
     * initialised before setContentView because the layout holds a SimpleDraweeView.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)
        Fresco.initialize(this)
        setContentView(R.layout.activity_splash)
        initExpansionAPKWork()
    }





    /**
     * Acts only when is_paid_app is false, so it depends on checkForFreeAndPaidApps having run
     * first. A free-installer build is also marked as purchased; otherwise only the installer flag
     * is cleared, and is_item_purchased keeps whatever value it had.
     */
    private fun checkForFreeInstallerApp() {
        val isPaidApp = SharedPrefManager.getInstance(this).getBooleanByKey(
                "is_paid_app")
        Log.d("IAP", "isPaidApp = $isPaidApp")
        if (!isPaidApp) {
            val isFreeInstallerApp = Constants.isFreeInstallerApp(this)
            Log.d("IAP", "isFreeInstallerApp = $isFreeInstallerApp")
            if (isFreeInstallerApp) {
                SharedPrefManager.getInstance(this)
                        .setBooleanForKey("is_free_installer_app", true)
                SharedPrefManager.getInstance(this)
                        .setBooleanForKey("is_item_purchased", true)
            } else {
                SharedPrefManager.getInstance(this)
                        .setBooleanForKey("is_free_installer_app", false)
            }
        }

    }

    /**
     * Always stores false for is_subscribe_app.
     */
    private fun checkForSubscribeApp() {
        SharedPrefManager.getInstance(this).setBooleanForKey("is_subscribe_app", false)
    }

    /**
     * Reads characters 4 to 7 of the application id. For an id such as com.paidgame that slice is
     * paid, which marks the app as both paid and purchased. Any other slice stores is_paid_app as
     * false and leaves is_item_purchased untouched, and an id shorter than eight characters makes
     * substring throw.
     */
    private fun checkForFreeAndPaidApps(applicationId: String) {
        val appIdMid = applicationId.substring(4, 8)
        if (appIdMid == "paid") {
            SharedPrefManager.getInstance(this)
                    .setBooleanForKey("is_paid_app", true)
            // true by default for paid app
            SharedPrefManager.getInstance(this)
                    .setBooleanForKey("is_item_purchased", true)
            return
        }
        SharedPrefManager.getInstance(this)
                .setBooleanForKey("is_paid_app", false)
    }


    /**
     * Wraps the service messenger in a proxy and hands it the client messenger, after which state
     * and progress callbacks start arriving.
     */
    override fun onServiceConnected(m: Messenger?) {
        mRemoteService = DownloaderServiceMarshaller.CreateProxy(m)
        mRemoteService?.onClientUpdated(mDownloaderClientStub?.messenger)
    }

    /**
     * Both byte counts are shifted right by 8, which divides them by 256, so large totals fit the
     * Int range of ProgressBar. For example, 300,000,000 of 600,000,000 bytes gives progress
     * 1,171,875 of max 2,343,750. The percentage uses the unshifted longs: 300,000,000 × 100 /
     * 600,000,000 = 50.
     */
    override fun onDownloadProgress(progress: DownloadProgressInfo) {

        mAverageSpeed?.text = getString(R.string.kilobytes_per_second, Helpers.getSpeedString(progress.mCurrentSpeed))
        mTimeRemaining?.text = getString(R.string.time_remaining, Helpers.getTimeRemaining(progress.mTimeRemaining))

        mPB?.max = (progress.mOverallTotal shr 8).toInt()
        mPB?.progress = (progress.mOverallProgress shr 8).toInt()
        mProgressPercent?.text = (progress.mOverallProgress * 100 / progress.mOverallTotal).toString() + "%"

        mProgressFraction?.text = Helpers.getDownloadProgressString(progress.mOverallProgress, progress.mOverallTotal)
    }

    /**
     * Maps each downloader state to three UI decisions: whether the dashboard is visible, whether
     * the cellular prompt is visible, and whether the button reads resume. Only the two states
     * that need cellular permission show the prompt and hide the dashboard. Failed states hide
     * both and show resume.
     */
    override fun onDownloadStateChanged(newState: Int) {
        setState(newState)

        val showDashboard: Boolean
        val showCellMessage: Boolean
        val paused: Boolean
        when (newState) {
            IDownloaderClient.STATE_IDLE -> {
                showDashboard = true
                paused = false
                showCellMessage = paused
            }
            IDownloaderClient.STATE_CONNECTING, IDownloaderClient.STATE_FETCHING_URL -> {
                showDashboard = true
                paused = false
                showCellMessage = false
            }
            IDownloaderClient.STATE_DOWNLOADING -> {
                paused = false
                showDashboard = true
                showCellMessage = false
            }
            IDownloaderClient.STATE_FAILED_CANCELED, IDownloaderClient.STATE_FAILED, IDownloaderClient.STATE_FAILED_FETCHING_URL, IDownloaderClient.STATE_FAILED_UNLICENSED -> {
                paused = true
                showDashboard = false
                showCellMessage = false
            }
            IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION, IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION -> {
                showDashboard = false
                paused = true
                showCellMessage = true
            }
            IDownloaderClient.STATE_PAUSED_BY_REQUEST -> {
                paused = true
                showDashboard = true
                showCellMessage = false
            }
            IDownloaderClient.STATE_PAUSED_ROAMING, IDownloaderClient.STATE_PAUSED_SDCARD_UNAVAILABLE -> {
                paused = true
                showDashboard = true
                showCellMessage = false
            }
            // Completion skips the UI updates below and starts validating the delivered files
            // instead.
            IDownloaderClient.STATE_COMPLETED -> {
                validateXAPKZipFiles()
                return
            }
            else -> {
                paused = true
                showDashboard = true
                showCellMessage = false
            }
        }

        val newDashboardVisibility = if (showDashboard) View.VISIBLE else View.GONE
        // Visibility is written only when it actually changes; the cellular prompt below follows
        // the same rule.
        if (mDashboard?.visibility != newDashboardVisibility)
            mDashboard?.visibility = newDashboardVisibility

        val cellMessageVisibility = if (showCellMessage) View.VISIBLE else View.GONE
        if (mCellMessage?.visibility != cellMessageVisibility)
            mCellMessage?.visibility = cellMessageVisibility

        setButtonPausedState(paused)

    }


    /**
     * Runs ValidationTask with a fresh ValidationTaskInfo. It is used both when the downloader
     * reports completion and when delivered files have not yet been marked verified.
     */
    fun validateXAPKZipFiles() {

        val validationTask = ValidationTask(this@SplashActivity)
        validationTask.execute(ValidationTaskInfo())

    }


    private var mPB: ProgressBar? = null
    private var mStatusText: TextView? = null
    private var mProgressFraction: TextView? = null
    private var mProgressPercent: TextView? = null
    private var mAverageSpeed: TextView? = null
    private var mTimeRemaining: TextView? = null


    private var mDashboard: View? = null
    private var mCellMessage: View? = null
    private var mPauseButton: Button? = null
    private var mWiFiSettingsButton: Button? = null

    private var mStatePaused: Boolean = false
    private var mState: Int = 0
    private var mMainViewSplash: View? = null
    private var mMainXAPKView: View? = null
    /**
     * Describes one expected expansion file by its main-or-patch flag, version and byte size. The
     * downloader helpers turn the first two into the file name and compare the size.
     */
    internal class XAPKFile(val isMain: Boolean, val fileVersion: Int, val fileSize: Long)

    /**
     * Picks the content path. Subscription apps switch to the static splash and check the server.
     * Other apps go to the main screen when the bundled zip or its .txt marker exists. When
     * neither exists, the asset zip is copied and unpacked on a background thread, or, for
     * expansion apps, the marker is written and startup continues. Any exception here is only
     * printed, leaving the splash on screen.
     */
    private fun init() {
        /**
         * Bound to the looper of the thread that calls init, which is where the delayed splash
         * steps later run.
         */
        handler = Handler()

        try {
            SharedPrefManager.getInstance(this).setStringForKey("", "music_path")

            if (!isSubscribeApp()) {
                if (!doesFileExist()) {
                    if (!isExpansionFileApp()) {
                        findViewById<ProgressBar>(R.id.progress_bar_horizontal).progress = 25
                        doAsync {
                            try {
                                copyFile(zipName)
                            } catch (e: Exception) {
                                Log.e("tag", e.message)
                            }
                        }
                    } else {
                        deleteZipAndNavigateToMain()
                    }


                } else {
                    navigateToMainActivity()
                }
            } else {
                findViewById<TextView>(R.id.status)?.setTextColor(Color.WHITE)
                findViewById<ImageView>(R.id.splash_screen)?.setImageResource(R.drawable.static_splash_urdu_kids)
                checkForDownloadZip()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Plays the bundled splash sound only for non-subscription apps and only while
     * isMediaPlayedOnce is still true. The player is kept in mp so that onDestroy can release it.
     */
    private fun PlaySound(filePath: String) {
        if (!isSubscribeApp()) {
            mp = MediaPlayer.create(this, R.raw.splash_)
            if (isMediaPlayedOnce) {
                isMediaPlayedOnce = false
                mp?.start()
            }
            mp?.setOnCompletionListener {
                isMediaPlayedOnce = false
            }
        }
    }

    /**
     * Either the zip itself or the .txt marker written by deleteZipAndNavigateToMain counts as
     * installed content, so once the zip is deleted the marker alone prevents a second copy. An
     * exception counts as not present.
     */
    private fun doesFileExist(): Boolean {
        var flag = false
        try {
            val file = File(fileDirectoryPath() + zipName)
            val ts = File(fileDirectoryPath() + zipName.replace(".zip", ".txt"))
            if ((file.exists() && file.isFile)
                || (ts.exists() && ts.isFile)) {
                flag = true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return flag
    }



    /**
     * Leaves a .txt marker named after zipName (content.zip gives content.txt), then removes the
     * zip only if the marker exists, so doesFileExist stays true on the next launch.
     * is_assets_copied is set before leaving for the main screen.
     */
    internal fun deleteZipAndNavigateToMain() {
        val file = File(fileDirectoryPath(), zipName.replace(".zip", ".txt"))
        if (!file.exists()) {
            try {
                file.createNewFile()
            } catch (ioe: IOException) {
                ioe.printStackTrace()
            }
        }
        if (file.exists() && file.isFile) {
            val filePath = fileDirectoryPath() + zipName
            FileHelper(this).deleteFile(filePath)
        }

        SharedPrefManager.getInstance(this).setBooleanForKey("is_assets_copied", true)
        navigateToMainActivity()
    }

    /**
     * Non-expansion apps start at once. Expansion apps get the download UI and a one-element xAPKS
     * list built from the size recorded for this package. The method then starts the downloader
     * when files are missing, validates them when they are present but unverified, or starts the
     * app directly when they are already verified.
     */
    private fun initExpansionAPKWork() {
        mMainViewSplash = findViewById(R.id.relativeLayoutSplash)
        mMainXAPKView = findViewById(R.id.xAPKMainLayout)

        if (isExpansionFileApp()) {

            // Initialize Download UI
            initializeDownloadUI()

            val xapkModel = Constants.getExpansionModelFromList(packageName)
            val actualZipSize = xapkModel?.xAPKFileSize!!
            // A single main expansion file, with the fixed version and the size from the package's
            // model.
            xAPKS = arrayOf(XAPKFile(true, 9, actualZipSize))

            // Check if Expansion Files are delivered already
            if (!isExpansionFilesDelivered()) {
                showXAPKView()
                try {
                    val launchIntent = intent
                    // The notification intent repeats this launch's action and categories and uses
                    // NEW_TASK with CLEAR_TOP, so tapping it brings this activity back on top
                    // instead of stacking another copy.
                    val intentToLaunchThisActivityFromNotification = Intent(
                        this, javaClass
                    )
                    intentToLaunchThisActivityFromNotification.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                    intentToLaunchThisActivityFromNotification.action = launchIntent.action
                    if (launchIntent.categories != null) {
                        for (category in launchIntent.categories) {
                            intentToLaunchThisActivityFromNotification.addCategory(category)
                        }
                    }

                    // Build PendingIntent used to open this activity from Notification
                    val pendingIntent = PendingIntent.getActivity(
                        this,
                        0, intentToLaunchThisActivityFromNotification,
                        PendingIntent.FLAG_UPDATE_CURRENT
                    )
                    // Request to start the download
                    val startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(this, pendingIntent,
                            AppDownloaderService::class.java)
                    // Any result other than NO_DOWNLOAD_REQUIRED means the service is fetching
                    // files, and progress then arrives through the client callbacks.
                    if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
                        // The DownloaderService has started downloading the files,
                        // show progress
                        initializeDownloadUI()
                        return
                    }
                } catch (e: PackageManager.NameNotFoundException) {
                    Log.e(XAPK_TAG, "Cannot find own package! MAYDAY!")
                    e.printStackTrace()
                }

            } else {

                // Expansion Files are delivered
                val isVerified = SharedPrefManager.getInstance(this).getBooleanByKey("is_xapk_files_verified")
                if (isVerified) {
                    Log.d(XAPK_TAG, "Expansion files already verified. Ready to start app!")
                    startApp()
                } else {
                    showSplashView()
                    validateXAPKZipFiles()
                }
            }
        } else {
            startApp()
        }
    }

    /**
     * For each expected expansion file, opens it as a ZipResourceFile. It copies and unpacks each
     * entry's zip whose destination in the file directory is not yet a regular file, then deletes
     * any file in that directory named after the expansion file. Exceptions are printed per file,
     * and the loop moves on to the next one.
     */
    internal fun verifyXAPKFiles() {

        for (xf in xAPKS!!) {
            val fileName = Helpers.getExpansionAPKFileName(this@SplashActivity, xf.isMain, xf.fileVersion)
            val fileFullPath = Helpers.generateSaveFileName(this@SplashActivity, fileName)
            try {
                val file = ZipResourceFile(fileFullPath)
                val entries = file.allEntries
                for (e in entries) {
                    val sourceZipPath = File(e.getZipFileName())
                    val destinationZipPath = fileDirectoryPath() + sourceZipPath.name
                    val destinationZip = File(destinationZipPath)
                    if (!destinationZip.isFile) {
                        performActionForExpansionZipFile(sourceZipPath, sourceZipPath.name)
                    }
                }

                // Again delete the XAPK zip file after verifying
                val destDeleteSourceZipPath = fileDirectoryPath() + fileName
                val sourceZip = File(destDeleteSourceZipPath)
                Log.d(XAPK_TAG, "Source delete zip path: $sourceZip")
                if (sourceZip.exists()) {
                    sourceZip.delete()
                    Log.d(XAPK_TAG, "Source zip path deleted successfully.")
                }


            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }


    /**
     * Copies the zip into the file directory in 1,024-byte chunks, then unpacks the source zip
     * into filesDir. The bar moves from 25 to 50, 75 and 100 as DecompressZip reports stages 0, 1
     * and 2. Any failure is logged, and the method returns normally.
     */
    internal fun performActionForExpansionZipFile(sourceZipPath: File, zipName: String?) {
        try {
            Log.d(XAPK_TAG, "Source zip path: $sourceZipPath")
            val destinationZipPath = fileDirectoryPath() + zipName
            Log.d(XAPK_TAG, "Destination zip path: $destinationZipPath")

            findViewById<ProgressBar>(R.id.progress_bar_horizontal).progress = 25

            Log.d(XAPK_TAG, "Copy work initiated.")


            // START: Copy zip into folder
            val inStream = sourceZipPath.inputStream()
            val output = FileOutputStream(destinationZipPath)

            val buffer = ByteArray(1024)
            var read = inStream.read(buffer)
            while (read != -1) {
                output.write(buffer, 0, read)
                read = inStream.read(buffer)
            }
            inStream.close()
            output.flush()
            output.close()
            // END

            Log.d(XAPK_TAG, "Copy work completed.")


            Log.d(XAPK_TAG, "Source extraction zip path: $sourceZipPath")
            val dir = filesDir.absolutePath
            Log.d(XAPK_TAG, "Output extraction folder path: $dir")
            DecompressZip(sourceZipPath, dir) {
                when (it) {
                    0 -> {
                        findViewById<ProgressBar>(R.id.progress_bar_horizontal).progress = 50
                    }
                    1 -> {
                        findViewById<ProgressBar>(R.id.progress_bar_horizontal).progress = 75
                    }
                    2 -> {
                        findViewById<ProgressBar>(R.id.progress_bar_horizontal).progress = 100
                    }
                }
            }


        } catch (e: Exception) {
            Log.d(XAPK_TAG, e.toString())
            e.printStackTrace()
        }
    }

    /**
     * Looks up the package name without its first four characters in the expansion-app map; for
     * example, com.sample is looked up as sample.
     */
    private fun isExpansionFileApp(): Boolean {
        val expansionAppsList = Constants.EXPANSION_APK_APPS_LIST
        return expansionAppsList.containsKey(packageName.substring(4))
    }

    /**
     * Returns false at the first expected file that the downloader helper cannot find with the
     * recorded size, and true only when every entry matches.
     */
    private fun isExpansionFilesDelivered(): Boolean {
        for (xf in xAPKS!!) {
            val fileName = Helpers.getExpansionAPKFileName(
                this@SplashActivity,
                xf.isMain, xf.fileVersion
            )
            if (!Helpers.doesFileExist(
                    this@SplashActivity, fileName,
                    xf.fileSize, false
                )
            )
                return false
        }
        return true
    }

    /**
     * Creates the downloader stub and caches the dashboard views. The pause button asks the remote
     * service to pause or continue based on mStatePaused, then flips the label at once without
     * waiting for a state callback. Resuming over cellular sets the cellular download flag before
     * continuing and hides the prompt.
     */
    private fun initializeDownloadUI() {
        mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this, AppDownloaderService::class.java)

        mPB = findViewById<ProgressBar>(R.id.progressBar)
        mStatusText = findViewById<TextView>(R.id.statusText)
        mProgressFraction = findViewById<TextView>(R.id.progressAsFraction)
        mProgressPercent = findViewById<TextView>(R.id.progressAsPercentage)
        mAverageSpeed = findViewById<TextView>(R.id.progressAverageSpeed)
        mTimeRemaining = findViewById<TextView>(R.id.progressTimeRemaining)

        mDashboard = findViewById(R.id.downloaderDashboard)
        mCellMessage = findViewById(R.id.approveCellular)
        mPauseButton = findViewById<Button>(R.id.pauseButton)
        mWiFiSettingsButton = findViewById<Button>(R.id.wifiSettingsButton)

        mPauseButton?.setOnClickListener {
            if (mStatePaused) {
                mRemoteService?.requestContinueDownload()
            } else {
                mRemoteService?.requestPauseDownload()
            }
            setButtonPausedState(!mStatePaused)
        }

        mWiFiSettingsButton?.setOnClickListener(View.OnClickListener { startActivity(Intent(Settings.ACTION_WIFI_SETTINGS)) })

        val resumeOnCell = findViewById<Button>(R.id.resumeOverCellular)
        resumeOnCell.setOnClickListener {
            mRemoteService?.setDownloadFlags(IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR)
            mRemoteService?.requestContinueDownload()
            mCellMessage?.visibility = View.GONE
        }
    }

    /**
     * Keeps mStatePaused and the button label in step: paused shows the resume text, and otherwise
     * the pause text.
     */
    private fun setButtonPausedState(paused: Boolean) {
        mStatePaused = paused
        val stringResourceID = if (paused) R.string.text_button_resume else R.string.text_button_pause
        mPauseButton?.setText(stringResourceID)
    }

    /**
     * The status text is reloaded only when the state number actually changes.
     */
    private fun setState(newState: Int) {
        if (mState != newState) {
            mState = newState
            mStatusText?.setText(Helpers.getDownloaderStringResourceIDFromState(newState))
        }
    }


    /**
     * Only one of the splash layout and the download layout is visible at a time; showSplashView
     * reverses this.
     */
    private fun showXAPKView() {
        mMainViewSplash?.visibility = View.GONE
        mMainXAPKView?.visibility = View.VISIBLE
    }

    private fun showSplashView() {
        mMainXAPKView?.visibility = View.GONE
        mMainViewSplash?.visibility = View.VISIBLE
    }

    /**
     * The order matters: checkForFreeInstallerApp reads the is_paid_app flag that
     * checkForFreeAndPaidApps writes. zipName must also be assigned before init, which reads it to
     * decide whether content must be copied.
     */
    internal fun startApp() {

        // First consume the product

        consumeProduct()

        showSplashView()

        // Check install referrer for this app for the first time
        checkInstallReferrer()

        val applicationId = applicationContext.packageName
        checkForFreeAndPaidApps(applicationId)
        checkForFreeInstallerApp()
        checkForSubscribeApp()

        zipName = Constants.getZipFile(applicationContext.packageName)


        init()
        PlaySound("splash.mp3")
        getAppAds()

    }

    /**
     * Checks the referrer only until it has been read once with an OK response, and the client
     * connection runs on backgroundExecutor. Unsupported or unavailable responses leave the flag
     * unset, so the next launch tries again.
     */
    private fun checkInstallReferrer() {
        if (SharedPrefManager.getInstance(this).getBooleanByKey("checked_install_referrer")) {
            val referrerUrl = SharedPrefManager.getInstance(this).getStringByKey("referrer_url")
            Log.d(INSTALL_TRACK_TAG, "Install referrer already checked with URL [$referrerUrl]")
            return
        }

        try {
            val referrerClient = InstallReferrerClient.newBuilder(this).build()
            backgroundExecutor.execute {
                getInstallReferrerFromClient(
                    referrerClient
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(INSTALL_TRACK_TAG, "checkInstallReferrer() -> Exception: " + e.message)
        }

    }

    private fun updateStatus(status: String, value: Int) {

    }

    private fun getInstallReferrerFromClient(
        referrerClient: InstallReferrerClient
    ) {

        try {
            referrerClient.startConnection(object : InstallReferrerStateListener {

                // Every handled response ends the connection. Only the OK branch stores the
                // referrer and marks it as checked, after forwarding it to campaign tracking and
                // analytics.
                override fun onInstallReferrerSetupFinished(responseCode: Int) {
                    Log.d(INSTALL_TRACK_TAG, "onInstallReferrerSetupFinished() called...")
                    Log.d(INSTALL_TRACK_TAG, "responseCode: $responseCode")
                    when (responseCode) {
                        InstallReferrerClient.InstallReferrerResponse.OK -> {
                            // Connection established.
                            val response: ReferrerDetails
                            try {
                                response = referrerClient.installReferrer
                            } catch (e: RemoteException) {
                                Log.e(INSTALL_TRACK_TAG, "RemoteException: " + e.message)
                                e.printStackTrace()
                                referrerClient.endConnection()
                                return
                            }

                            val referrerUrl = response.installReferrer
                            Log.d(INSTALL_TRACK_TAG, "Referrer Url: $referrerUrl")

                            trackInstallReferrer(referrerUrl)
                            SharedPrefManager.getInstance(this@SplashActivity).setStringForKey(referrerUrl, "referrer_url")
                            SharedPrefManager.getInstance(this@SplashActivity).setBooleanForKey("checked_install_referrer", true)
                            // No need to call startConnection() again unless you reset the client.
                            // No more API calls are accepted after this. Doing so will cause an exception
                            referrerClient.endConnection()
                            sendReferrerData(googleAnalyticsTracker, "Splash")
                        }
                        InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED -> {
                            // API not available on the current Play Store app.
                            Log.d(INSTALL_TRACK_TAG, "API not available on the current Play Store app.")
                            referrerClient.endConnection()
                        }
                        InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE -> {
                            // Connection couldn't be established.
                            Log.d(INSTALL_TRACK_TAG, "Connection couldn't be established.")
                            referrerClient.endConnection()
                        }
                    }

                }

                override fun onInstallReferrerServiceDisconnected() {
                    Log.d(INSTALL_TRACK_TAG, "onInstallReferrerServiceDisconnected() called...")
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(INSTALL_TRACK_TAG, "getInstallReferrerFromClient() -> Exception: " + e.message)
        }

    }

    /**
     * Hands the referrer straight to CampaignTrackingReceiver in an INSTALL_REFERRER intent with
     * the URL as the referrer extra. The call is posted to the main looper so the receiver runs on
     * the main thread, whichever thread reports the referrer.
     */
    private fun trackInstallReferrer(referrerUrl: String) {
        Handler(mainLooper).post {
            val receiver = CampaignTrackingReceiver()
            val intent = Intent("com.android.vending.INSTALL_REFERRER")
            intent.putExtra("referrer", referrerUrl)
            receiver.onReceive(applicationContext, intent)
        }
    }

    /**
     * Runs on the doAsync worker. It copies the asset of that name into the file directory in
     * 1,024-byte chunks, then unpacks the zip found in filesDir into filesDir while the bar goes
     * to 50, 75 and 100. It switches to the main thread only for deleteZipAndNavigateToMain, which
     * touches views. An exception anywhere skips that step and is only logged.
     */
    internal fun copyFile(filename: String) {
        val assetManager = assets

        var inputStream: InputStream?
        var outputStream: OutputStream?

        try {
            inputStream = assetManager.open(filename)
            val newFileName = fileDirectoryPath() + filename
            outputStream = FileOutputStream(newFileName)

            // Transferring bytes from inputStream to outputStream
            val buffer = ByteArray(1024)
            var read = inputStream.read(buffer)
            while (read != -1) {
                outputStream.write(buffer, 0, read)
                read = inputStream.read(buffer)
                Log.d("Copy", "Copying...")
            }
            inputStream.close()
            outputStream.flush()
            outputStream.close()
            val zipfile = File(filesDir, filename)
            val dir = filesDir.absolutePath


            DecompressZip(zipfile, dir) {
                if (it == 0) {
                    findViewById<ProgressBar>(R.id.progress_bar_horizontal).progress = 50
                } else if (it == 1) {
                    findViewById<ProgressBar>(R.id.progress_bar_horizontal).progress = 75
                } else if (it == 2) {
                    findViewById<ProgressBar>(R.id.progress_bar_horizontal).progress = 100
                }
            }
            runOnUiThread { deleteZipAndNavigateToMain() }

        } catch (e: Exception) {
            Log.e("tag", e.message)
        }

    }

    /**
     * Hides the progress UI, then branches on the app type. Non-subscription apps fix the
     * orientation, load the matching cover image, and after SPLASH_TIMER milliseconds set up the
     * splash.gif animation from the file directory and open the main screen. Subscription apps
     * open it at once after a fresh download, or after 1,500 ms otherwise.
     */
    internal fun navigateToMainActivity(fromDownload:Boolean = false) {
        findViewById<TextView>(R.id.status).visibility =View.GONE
        findViewById<ProgressBar>(R.id.progress_bar_horizontal).visibility = View.GONE
        if (!isSubscribeApp()){
            findViewById<ImageView>(R.id.splash_screen).visibility = View.GONE
            setOrientation()
            // requestedOrientation was just set by setOrientation, so the cover image matches the
            // orientation from the root manifest.
            if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
                if (AppUtility.isValidContextForGlide(this)) {
                    GlideApp.with(this)
                            .load(R.drawable.splash_portrait_min)
                            .into(findViewById<ImageView>(R.id.backgroungCover))
                }

            }else {
                if (AppUtility.isValidContextForGlide(this)) {
                    GlideApp.with(this)
                            .load(R.drawable.splash_landscape)
                            .into(findViewById<ImageView>(R.id.backgroungCover))
                }
            }
            handler?.postDelayed({
                isMediaPlayedOnce = false
                val draweeOne = findViewById<SimpleDraweeView>(R.id.draweeViewOne)
                val uri = Uri.fromFile(File(fileDirectoryPath() + "Assets/splash.gif"))
                val controller = Fresco.newDraweeControllerBuilder()
                        .setUri(uri)
                        .setAutoPlayAnimations(true) //if you want animation
                        .build()
                openMainActivity()
                draweeOne.controller = controller
            }, SPLASH_TIMER)
        }else{
            if (fromDownload) {
                openMainActivity()
            } else {
                SPLASH_TIMER = 1500
                handler?.postDelayed({
                    openMainActivity()
                }, SPLASH_TIMER)
            }

        }

    }

    /**
     * Only the exact value Landscape selects landscape; any other value, null included, gives
     * portrait.
     */
    private fun setOrientation() {
        val orien = BaseActivity.rootManifest(this).appOrientation
        requestedOrientation = if (orien == "Landscape") {
            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }else{
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

}
