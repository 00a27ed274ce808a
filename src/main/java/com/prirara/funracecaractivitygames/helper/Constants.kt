/*
 * Holds the app's fixed ids and per-package lookups. The product id, the ad unit and the folder
 * and zip names for the content all come from here.
 */
package com.prirara.funracecaractivitygames.helper

import android.content.Context

import com.prirara.funracecaractivitygames.models.AdMob
import com.prirara.funracecaractivitygames.models.ExpansionModel

object Constants {

    /**
     * Used by both LevelLockDialog's purchase and consumeProduct.
     */
    const val PRODUCT_ID = "unlock_all_modules"

    /**
     * Google's published test unit, which serves only test ads.
     */
    private const val INTERSTITIAL_ID = "ca-app-pub-3940256099942544/1033173712"

    /**
     * Starts false; checkInterstitialAds shows nothing until it is set true.
     */
    var interstitialIdAvailabe = false

    /**
     * Apps whose content comes as an expansion file, keyed by the package name without "com.";
     * this app is not one of them.
     */
    val EXPANSION_APK_APPS_LIST = hashMapOf<String, ExpansionModel>()

    /**
     * Apps that a free installer unlocks, keyed like EXPANSION_APK_APPS_LIST; this app is not one
     * of them.
     */
    private val FREE_INSTALLER_APPS_LIST = arrayListOf<String>()

    /**
     * The app's folder on the content server, e.g. "funracecaractivitygames/".
     */
    fun getAppFolderName(packageName: String) = packageName.substringAfterLast('.') + "/"

    /**
     * The bundled content zip in the assets, e.g. "funracecaractivitygames.zip".
     */
    fun getZipFile(packageName: String) = packageName.substringAfterLast('.') + ".zip"

    /**
     * Every package gets the same ad unit.
     */
    fun getAdMob(packageName: String) = AdMob(INTERSTITIAL_ID)

    /**
     * substring(4) drops the first four characters, so "com.prirara.x" looks up "prirara.x". With
     * the map empty this always returns null, and a name shorter than four characters throws.
     */
    fun getExpansionModelFromList(packageName: String) = EXPANSION_APK_APPS_LIST[packageName.substring(4)]

    /**
     * Uses the same key as getExpansionModelFromList and so is false while the list is empty.
     */
    fun isFreeInstallerApp(context: Context) = FREE_INSTALLER_APPS_LIST.contains(context.packageName.substring(4))
}
