/*
 * Offers the in-app purchase that unlocks a locked module. setIDialogSingle must be called before
 * the dialog is shown. The buy button hands that listener to the host BaseActivity and then starts
 * the purchase, so the later billing result reaches the caller.
 */
package com.prirara.funracecaractivitygames.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.prirara.funracecaractivitygames.R
import com.prirara.funracecaractivitygames.activities.BaseActivity
import com.prirara.funracecaractivitygames.callbacks.IItemPurchased
import com.prirara.funracecaractivitygames.helper.Constants
import com.prirara.funracecaractivitygames.models.Manifest
import com.prirara.funracecaractivitygames.utility.MusicUtility

/** Tells that a module is locked and offers the in-app purchase that unlocks it. */
class LevelLockDialog(private val manifest: Manifest) : DialogFragment() {

    /**
     * Must be set through setIDialogSingle before buy is tapped, or reading it throws.
     */
    private lateinit var listener: IItemPurchased

    fun setIDialogSingle(listener: IItemPurchased) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.level_lock_dialog, container, false)
        view.findViewById<TextView>(R.id.lockMessageTv).text =
            getString(R.string.level_lock_message, manifest.moduleTitle.name)
        view.findViewById<Button>(R.id.lockBuyBtn).setOnClickListener {
            (requireActivity() as BaseActivity).run {
                // Registered before the purchase starts, so onProductPurchased can call it back.
                setOnIItemPurchased(listener)
                billingProcessor?.purchase(this, Constants.PRODUCT_ID)
            }
            // Closes at once; the result arrives later through the activity, not this dialog.
            dismiss()
        }
        view.findViewById<Button>(R.id.lockCloseBtn).setOnClickListener {
            MusicUtility(requireContext()).onSelection()
            dismiss()
        }
        return view
    }
}
