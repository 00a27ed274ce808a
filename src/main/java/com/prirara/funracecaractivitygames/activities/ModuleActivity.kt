/*
 * Shows the app's top-level modules as a grid, locks some of them, and opens the chosen module's
 * screen by its type (Html, Quiz, Matching or Blanks). Module data comes from the root manifest,
 * the user manifest and per-module manifests, and each module is turned into a CarouselModel for
 * GeneralModuleAdapter. A tap opens a module whose JSON is already on disk. If it isn't, the
 * module zip is downloaded, extracted and merged into the shared Assets and Module folders. The
 * list is then rebuilt and the same tap is replayed. setOrientedLayout must run in onCreate before
 * anything reads mRootManifest, and initial rebuilds the screen on every resume and orientation
 * change.
 */
package com.prirara.funracecaractivitygames.activities

import android.app.ProgressDialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager

import com.prirara.funracecaractivitygames.R
import com.prirara.funracecaractivitygames.activities.FillInTheBlankModule.FillInTheBlankCategoryActivity
import com.prirara.funracecaractivitygames.activities.htmlModules.ContentActivity
import com.prirara.funracecaractivitygames.activities.htmlModules.ModuleCategoryActivity
import com.prirara.funracecaractivitygames.activities.htmlModules.ModuleSubCategoryAcivity
import com.prirara.funracecaractivitygames.activities.quizModule.QuizCategoryActivity
import com.prirara.funracecaractivitygames.adapter.GeneralModuleAdapter
import com.prirara.funracecaractivitygames.callbacks.IAdClickListener
import com.prirara.funracecaractivitygames.callbacks.IDownloadListener
import com.prirara.funracecaractivitygames.callbacks.IExplosionAnimListener
import com.prirara.funracecaractivitygames.callbacks.IItemPurchased
import com.prirara.funracecaractivitygames.customViews.explosionView.ExplosionField
import com.prirara.funracecaractivitygames.dialogs.LevelLockDialog
import com.prirara.funracecaractivitygames.helper.Constants
import com.prirara.funracecaractivitygames.helper.FileHelper
import com.prirara.funracecaractivitygames.helper.RecyclerScrollHelper
import com.prirara.funracecaractivitygames.models.CarouselModel
import com.prirara.funracecaractivitygames.models.Manifest
import com.prirara.funracecaractivitygames.models.ModuleManifest
import com.prirara.funracecaractivitygames.models.UserModel
import com.prirara.funracecaractivitygames.utility.AppUtility
import com.prirara.funracecaractivitygames.utility.FirebaseAnalyticsTracking
import com.prirara.funracecaractivitygames.utility.MusicUtility
import com.prirara.funracecaractivitygames.utility.SharedPrefManager
import com.prirara.funracecaractivitygames.utility.setBackgroundFromFile
import com.prirara.funracecaractivitygames.utility.setForMuteImage
import com.prirara.funracecaractivitygames.utility.setImageFromFile
import com.prirara.funracecaractivitygames.utility.setStyle

import java.io.File

import kotlinx.android.synthetic.main.activity_category.*

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.onComplete

class ModuleActivity : BaseActivity(), IItemPurchased, IAdClickListener {

    /**
     * Loaded in setOrientedLayout; most methods force-unwrap it, so it must be set before onResume
     * or any click runs.
     */
    var mRootManifest: Manifest? = null
    internal var mFileHelper: FileHelper? = null
    var mUserManifest: UserModel? = null
    internal var mProgressDialog: ProgressDialog? = null
    private var backImage: String = ""
    /**
     * Adapter position of the last tapped module, or -1 before any tap; used to restore the scroll
     * position and to replay the tap after a download.
     */
    internal var mCurrentModulePos: Int = -1
    /**
     * Set to 3 for a landscape manifest and 2 for any other value; setAdapter reads it to build
     * the grid.
     */
    private var mGridColumnCount = 3

    companion object {
        /**
         * Written in initial from the manifest's module title and read through getAppName.
         */
        var APP_NAME: String = ""

        fun getAppName(): String = APP_NAME
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_category)
        setOrientedLayout()
        setOnIItemPurchased(this)
        checkForAds()
        // Uses mRootManifest, so this call must stay after setOrientedLayout.
        setBackgroundMusic(mRootManifest!!.audio)
    }

    /**
     * Loads the manifests and helpers, then matches the screen to the orientation named in the
     * manifest.
     */
    private fun setOrientedLayout() {
        mRootManifest = rootManifest(this)
        mUserManifest = userManifest(this)
        mFileHelper = FileHelper(this)
        mProgressDialog = ProgressDialog(this)

        mProgressDialog?.setTitle(getString(R.string.please_wait))
        mProgressDialog?.setCancelable(false)

        // The first branch runs when the device is already in the manifest's orientation. For
        // example, a "Landscape" manifest on a landscape device gets 3 columns and the landscape
        // margins.
        when (resources.configuration.orientation) {
            AppUtility.getIntOrientation(mRootManifest!!.appOrientation) -> {
                if (mRootManifest?.appOrientation != null && "Landscape" == mRootManifest?.appOrientation) {
                    mGridColumnCount = 3
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    setCategoryListMargin()

                } else {
                    mGridColumnCount = 2
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                }
                layout_activity_module.visibility = View.VISIBLE
            }
            else -> {
                // Here the device is in the other orientation, so the layout stays hidden until
                // the requested rotation arrives and onConfigurationChanged shows it. The portrait
                // branch shows it at once.
                layout_activity_module.visibility = View.INVISIBLE
                requestedOrientation = if (mRootManifest?.appOrientation != null && "Landscape" == mRootManifest?.appOrientation) {
                    mGridColumnCount = 3
                    ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                } else {
                    mGridColumnCount = 2
                    layout_activity_module.visibility = View.VISIBLE
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                }
            }
        }
    }

    /**
     * Runs when the requested rotation arrives. It reapplies the landscape margins, shows the
     * layout hidden in setOrientedLayout, and rebuilds the screen.
     */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        if (newConfig?.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setCategoryListMargin()
        }
        layout_activity_module.visibility = View.VISIBLE
        initial()
    }

    override fun onResume() {
        super.onResume()
        setCategoryListMargin()
        setBackgroundMusic(mRootManifest?.audio)
        muteUnMuteIv.setForMuteImage(this, mRootManifest!!.audio)
        checkForAds()
        when {
            // For subscription apps the rebuild is skipped while the progress dialog is showing,
            // so the grid is not rebuilt during a download or extraction.
            isSubscribeApp() -> if (!mProgressDialog!!.isShowing) {
                initial()
            }
            else -> {
                initial()
            }
        }
    }

    /**
     * Wires the header buttons, tracks the screen, rebuilds the module grid and reloads the header
     * images and title style from the manifest.
     */
    private fun initial() {
        parentSectionIv.setOnClickListener {
            openParentSection()
        }
        APP_NAME = mRootManifest!!.moduleTitle.name
        firebaseAnalyticsInstance()
        FirebaseAnalyticsTracking.screenTracking("Module_Name", APP_NAME, true, firebaseAnalytics)
        setUpModuleLayout()
        // The fixed "icon-back.png" is used only when defaultBackContentImage is null. Otherwise
        // the intro's previous-button image is used. Either name is resolved under the Assets
        // folder.
        backImage = if (mRootManifest!!.defaultBackContentImage == null) {
            "icon-back.png"
        } else {
            mRootManifest!!.intro.previousButton.image
        }
        backIv.setImageFromFile("${fileDirectoryPath()}Assets/$backImage")
        backIv.setOnClickListener {
            MusicUtility(this).onSelection()
            onBackPressed()
        }
        layout_activity_module.setBackgroundFromFile(mRootManifest!!.bgImage)
        moduleTitleTV.run {
            setStyle(
                mRootManifest?.moduleTitle?.name ?: "",
                mRootManifest?.style?.titleStyle!!
            )
        }
        muteUnMuteIv.setForMuteImage(this, mRootManifest!!.audio)
        // Ties the grid to the scroll-down indicator.
        RecyclerScrollHelper(list_horizontal, iv_scroll_down)
    }

    /**
     * Builds one CarouselModel per resource in the manifest's sequence, in order. Any exception
     * stops the build, leaves the old list in place and shows a generic error toast.
     */
    internal fun setUpModuleLayout() {
        try {
            val carouselList = arrayListOf<CarouselModel>()
            for (mResource in mRootManifest!!.sequence) {
                val module = moduleManifest(mResource, this)

                // In a non-subscription app all module content is treated as present, so
                // categories are always loaded.
                if (!isSubscribeApp()) {
                    val carouselModel = CarouselModel(
                        itemText = module.moduleName,
                        itemType = module.moduleType,
                        moduleId = module.moduleId,
                        itemDescText = module.moduleDesc,
                        imagePath = "${fileDirectoryPath()}Assets/${module.moduleIcon}",
                        backgroundImage = "${fileDirectoryPath()}Assets/${module.cellImage}",
                        lockedGroupId = getLockedItems(module),
                        moduleQuizCategory = when {
                            module.moduleType == "Quiz" -> {
                                // Only the first quiz category is kept; an empty category list
                                // would throw here.
                                moduleQuizCategory(mResource, module.moduleId, this)[0]
                            }
                            else -> null
                        },
                        moduleCategory = when {
                            module.moduleType == "Html" || module.moduleType == "Matching" || module.moduleType == "Blanks" -> {
                                moduleCategory(mResource, module.moduleId, this)
                            }
                            else -> null
                        }
                    )
                    carouselList.add(carouselModel)
                } else {
                    val carouselModel = CarouselModel(
                        itemText = module.moduleName,
                        itemType = module.moduleType,
                        moduleId = module.moduleId,
                        itemDescText = module.moduleDesc,
                        imagePath = "${fileDirectoryPath()}Assets/${module.moduleIcon}",
                        backgroundImage = "${fileDirectoryPath()}Assets/${module.cellImage}",
                        lockedGroupId = getLockedItems(module),
                        moduleQuizCategory = when {
                            checkIfModuleFileExists(module.moduleId) &&
                                    module.moduleType == "Quiz" -> {
                                moduleQuizCategory(mResource, module.moduleId, this)[0]
                            }
                            else -> null
                        },
                        moduleCategory = when {
                            checkIfModuleFileExists(module.moduleId) && (
                                    module.moduleType == "Html" || module.moduleType == "Matching" || module.moduleType == "Blanks")
                            -> {
                                moduleCategory(mResource, module.moduleId, this)
                            }
                            else -> null
                        }
                    )
                    carouselList.add(carouselModel)
                }
            }
            setAdapter(carouselList)
        } catch (ex: Exception) {
            ex.printStackTrace()
            AppUtility.showToast(this, getString(R.string.some_unknown_error))
            Log.e("SubscribeTAG", "setUpModuleLayout() Exception: --> $ex")
        }
    }

    /**
     * Returns the groupId of the first user-manifest entry whose moduleId contains this module's
     * id and whose main item is locked. Returns null when no entry matches, and a null result
     * means the module is shown unlocked.
     */
    private fun getLockedItems(item: ModuleManifest): String? {
        mUserManifest!!.lockedItems.forEach {
            val mModuleId = it.moduleId
            if (mModuleId.contains(item.moduleId) && it.isMainItemLocked) {
                return it.groupId
            }
        }
        return null
    }

    /**
     * Creates the adapter with a click handler, then applies the column count and restores the
     * last tapped position.
     */
    private fun setAdapter(list: ArrayList<CarouselModel>) {
        val adapter = GeneralModuleAdapter(
            this,
            this,
            list,
            mRootManifest!!
        ) { view, carouselModel, moduleCurrPos ->
            mCurrentModulePos = moduleCurrPos

            // Appends "type,name" to the analytics tracker for every tap, including taps on locked
            // modules.
            carouselModel.itemType?.let {
                FirebaseAnalyticsTracking.append("$it,${carouselModel.itemText}")
            }

            // A module is treated as locked only when it has a lock group and the
            // "is_item_purchased" flag is not set. One purchase therefore unlocks every group.
            if (carouselModel.lockedGroupId != null && !SharedPrefManager.getInstance(this).getBooleanByKey("is_item_purchased")) {
                MusicUtility(this).onSelection()
                val dialog = LevelLockDialog(rootManifest(this))
                // The dialog reports a purchase back through IItemPurchased, which this activity
                // implements.
                dialog.setIDialogSingle(this@ModuleActivity)
                dialog.show(supportFragmentManager, "Module Activity")
            } else {
                try {
                    if (checkIfModuleFileExists(carouselModel.moduleId)) {
                        // A null view means there is nothing on screen to animate, which is the
                        // case when the tap is replayed after a download. The module then opens
                        // immediately.
                        if (view == null) {
                            typeOfModuleSelected(carouselModel)
                            MusicUtility(this).onSelection()
                        } else {
                            // The module opens only after the explosion animation ends, through
                            // the listener's onAnimEnd.
                            ExplosionField.attach2Window(this, object : IExplosionAnimListener {
                                override fun onAnimEnd() {
                                    typeOfModuleSelected(carouselModel)
                                }
                            }).explode(view)
                            MusicUtility(this).onSelection()
                        }
                    } else {
                        // A missing module JSON, locally or never downloaded, always goes to the
                        // download path, even in non-subscription apps.
                        downloadModuleZip(carouselModel)
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                    AppUtility.showToast(this, getString(R.string.some_unknown_error))
                    Log.e("SubscribeTAG", "setAdapter() Exception: --> $ex")
                }
            }
        }
        list_horizontal.adapter = adapter
        if (mGridColumnCount == 3) {
            list_horizontal.layoutManager = GridLayoutManager(this, 3)
        } else {
            list_horizontal.layoutManager = GridLayoutManager(this, 2)
        }

        // Keeps the grid near the last tapped module when the list is rebuilt on resume or after a
        // download.
        if (mCurrentModulePos >= 0) {
            list_horizontal.scrollToPosition(mCurrentModulePos)
        }
    }

    /**
     * Sends each module type to its screen, with an interstitial ad check first. Any other
     * itemType does nothing.
     */
    internal fun typeOfModuleSelected(carouselModel: CarouselModel) {
        when (carouselModel.itemType) {
            "Html" -> {
                checkInterstitialAds()
                moveToHtmlModule(carouselModel)
            }
            "Quiz" -> {
                checkInterstitialAds()
                moveToQuiz(carouselModel)
            }
            "Matching" -> {
                checkInterstitialAds()
                moveToMatchingModule(carouselModel)
            }
            "Blanks" -> {
                checkInterstitialAds()
                moveToFillInTheBlank(carouselModel)
            }
        }
    }

    /**
     * Sets the category's rootPath to "Module/<id>/" before handing it over, so the next screen
     * reads files relative to that module folder.
     */
    private fun moveToFillInTheBlank(carouselModel: CarouselModel) {
        val semiPath = "Module/${carouselModel.moduleId}/"
        carouselModel.moduleCategory?.rootPath = semiPath
        FillInTheBlankCategoryActivity.navigateToMe(
            this,
            carouselModel.moduleCategory!!,
            semiPath
        )
    }

    /**
     * Reads the first category's content file, for example "Module/m1/" plus its filePath. With
     * more than one category it shows the category list; with one it opens the sub-category screen
     * at index 0.
     */
    private fun moveToMatchingModule(carouselModel: CarouselModel) {
        val moduleFile = "Module/${carouselModel.moduleId}/" +
                carouselModel.moduleCategory!!.categories[0].filePath
        val mContents = moduleContent(moduleFile, this)
        if (carouselModel.moduleCategory!!.categories.size > 1) {
            ModuleCategoryActivity.navigateToMe(this, carouselModel.moduleCategory!!)
        } else {
            ModuleSubCategoryAcivity.navigateToMe(
                this,
                mContents,
                carouselModel.moduleCategory!!,
                0
            )
        }
    }

    /**
     * Goes one level deeper than the Matching route. With a single category that has only one
     * content entry, it skips the sub-category screen and opens the content directly at index 0,
     * passing the screenshot setting.
     */
    private fun moveToHtmlModule(carouselModel: CarouselModel) {
        var moduleCategory = carouselModel.moduleCategory
        val moduleFile = "Module/${moduleCategory!!.moduleId}/" +
                moduleCategory.categories[0].filePath
        val mContents = moduleContent(moduleFile, this)
        if (moduleCategory.categories.size > 1) {
            ModuleCategoryActivity.navigateToMe(this, moduleCategory)
        } else {
            if (mContents.contents.size > 1) {
                ModuleSubCategoryAcivity.navigateToMe(
                    this,
                    mContents,
                    moduleCategory,
                    0
                )
            } else {
                ContentActivity.navigateToMe(
                    this,
                    mContents,
                    moduleCategory.moduleId,
                    moduleCategory.categories[0].categoryName,
                    0,
                    moduleCategory.isScreenShotEnabled
                )

            }
        }
    }

    /**
     * The receiving screen reads the category and module-relative path from the "module_module"
     * and "semi_path" extras.
     */
    private fun moveToQuiz(carouselModel: CarouselModel) {
        val mFilePath = "Module/${carouselModel.moduleId}/"
        var intent = Intent(this, QuizCategoryActivity::class.java)
        intent.putExtra("module_module", carouselModel.moduleQuizCategory)
        intent.putExtra("semi_path", mFilePath)
        startActivity(intent)
    }

    /**
     * A module counts as present when "<files dir>Module/<id>/<id>.json" exists as a regular file.
     * For example, id "m1" is looked up at Module/m1/m1.json. Errors while checking count as
     * absent.
     */
    internal fun checkIfModuleFileExists(moduleId: String): Boolean {
        return try {
            val extractPath = "${fileDirectoryPath()}Module/$moduleId/$moduleId.json"
            val mFile = File(extractPath)
            mFile.exists() && mFile.isFile
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Downloads "<content server><app folder>Module/<id>.zip" into a temporary "<files dir><id>"
     * folder. Progress is shown in the blocking dialog, and the result goes to onDownloadFinish.
     */
    internal fun downloadModuleZip(item: CarouselModel) {
        try {
            val url =
                getString(R.string.content_server_url) + Constants.getAppFolderName(packageName) + "Module/" + item.moduleId + ".zip"
            val dirSavePath = fileDirectoryPath() + item.moduleId
            val zipFileName = item.moduleId + ".zip"

            if (mProgressDialog != null) {
                mProgressDialog!!.setMessage(getString(R.string.initiating_download))
            }
            mProgressDialog?.show()
            // Clearing the temporary folder first keeps a half-finished earlier attempt out of the
            // new extraction.
            mFileHelper?.deleteDir(File(dirSavePath))//Delete existing folder first
            mFileHelper?.download(url, dirSavePath, zipFileName, object :
                IDownloadListener {
                // An empty message closes the dialog without showing a toast.
                override fun onError(responseCode: Int?, errorMsg: String) {
                    mFileHelper?.deleteDir(File(dirSavePath))//clean up the directory if error happen
                    if (mProgressDialog != null) mProgressDialog?.dismiss()
                    if (errorMsg.isNotEmpty()) {
                        AppUtility.showToast(this@ModuleActivity, errorMsg)
                    }
                }

                override fun onFinish(filePath: String) {
                    Log.d("DownloadTAG", "Downloading finished")
                    onDownloadFinish(filePath, dirSavePath)
                }

                override fun onProgress(progress: Int) {
                    if (mProgressDialog != null) {
                        // A progress of 42 shows the in-progress text followed by " (42%)".
                        mProgressDialog!!.setMessage(getString(R.string.download_in_progress) + " (" + progress + "%)")
                    }
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
            if (mProgressDialog != null) mProgressDialog?.dismiss()
            Log.e("DownloadTAG", "downloadModuleZip() Exception: --> $e")
        }
    }

    /**
     * Extracts the zip into the temporary folder and copies its Assets and Module subfolders into
     * the shared root folders. It then deletes the temporary folder, rebuilds the grid and reopens
     * the module that started the download.
     */
    private fun onDownloadFinish(filePath: String, dirExtractPath: String) {
        if (mProgressDialog != null) {
            mProgressDialog!!.setMessage(getString(R.string.finishing_up))
        }
        mFileHelper?.extract(filePath, dirExtractPath) {
            if (it) {
                Log.d("DownloadTAG", "Extraction done")
                // The copies run off the main thread. The onComplete block then updates the views,
                // so the list is rebuilt only after both copies finish.
                doAsync {
                    Log.d("DownloadTAG", "Now copying Assets & Module content to root")
                    mFileHelper?.copyDirs(
                        File(dirExtractPath + "/" + "Assets" + "/"),
                        File(fileDirectoryPath() + "Assets" + "/")
                    )

                    mFileHelper?.copyDirs(
                        File(dirExtractPath + "/" + "Module" + "/"),
                        File(fileDirectoryPath() + "Module/")
                    )
                    onComplete {
                        Log.d("DownloadTAG", "Copy work done")
                        Log.d("DownloadTAG", "Deleting directory at '$dirExtractPath'")
                        mFileHelper?.deleteDir(File(dirExtractPath))

                        // The module's JSON is now under the root Module folder, so the rebuild
                        // loads its categories instead of leaving them null.
                        setUpModuleLayout()

                        if (mProgressDialog != null) {
                            mProgressDialog!!.dismiss()
                        }
                        AppUtility.showToast(this@ModuleActivity, getString(R.string.download_successful))

                        // Re-open the module that triggered the download
                        val viewHolder = list_horizontal?.findViewHolderForLayoutPosition(mCurrentModulePos)
                        // If the item is not laid out at that position, itemView is null and the
                        // replayed click opens the module without the explosion animation.
                        val itemView = if (viewHolder is GeneralModuleAdapter.GeneralModuleViewHolder) viewHolder.itemView else null
                        (list_horizontal?.adapter as? GeneralModuleAdapter)?.invokeClick(itemView, mCurrentModulePos)
                    }
                }
            } else {
                // On a failed extraction the temporary folder is left in place; the next download
                // attempt deletes it first.
                if (mProgressDialog != null) mProgressDialog!!.dismiss()
                Log.d("DownloadTAG", "Extraction failed due to some error")
                AppUtility.showToast(this, getString(R.string.some_unknown_error))
            }
        }
    }

    /**
     * Called after a purchase. The adapter is redrawn so the lock state updates, the banner ad is
     * removed, and the margins are reset for the freed space.
     */
    override fun OnItemSuccessfullyPurchased() {
        list_horizontal.adapter!!.notifyDataSetChanged()
        removeBanner()
        setCategoryListMargin()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // super.onActivityResult is reached only when the billing processor reports that it
        // handled the result.
        if (billingProcessor!!.handleActivityResult(
                requestCode,
                resultCode,
                data
            )
        )
            super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        // finish is called after the default back handling, so this screen always closes on back.
        super.onBackPressed()
        finish()
    }
}
