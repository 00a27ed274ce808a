/*
 * Binds each CarouselModel to a grid cell of the module screen. Each cell gets its images from
 * files, its name styled by the root manifest's title style, and a lock badge. Each bind reads the
 * lock state from the purchase flag. After a purchase, rebinding the cells clears their badges.
 * Taps and invokeClick both go to the same click lambda, with the model and its position.
 */
package com.prirara.funracecaractivitygames.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.prirara.funracecaractivitygames.R
import com.prirara.funracecaractivitygames.callbacks.IItemPurchased
import com.prirara.funracecaractivitygames.models.CarouselModel
import com.prirara.funracecaractivitygames.models.Manifest
import com.prirara.funracecaractivitygames.utility.SharedPrefManager
import com.prirara.funracecaractivitygames.utility.setImageFromFile
import com.prirara.funracecaractivitygames.utility.setStyle

/** Grid cells of the module screen: cell image, module icon, name and a lock badge. */
class GeneralModuleAdapter(
    private val activity: Activity,
    listener: IItemPurchased,
    private val list: ArrayList<CarouselModel>,
    private val manifest: Manifest,
    private val click: (View?, CarouselModel, Int) -> Unit
) : RecyclerView.Adapter<GeneralModuleAdapter.GeneralModuleViewHolder>() {

    /**
     * Looks the views up once per holder, so binding does not search the layout again.
     */
    class GeneralModuleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val moduleCellIv: ImageView = itemView.findViewById(R.id.moduleCellIv)
        val moduleIconIv: ImageView = itemView.findViewById(R.id.moduleIconIv)
        val moduleNameTv: TextView = itemView.findViewById(R.id.moduleNameTv)
        val lockIv: ImageView = itemView.findViewById(R.id.lockIv)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GeneralModuleViewHolder =
        GeneralModuleViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_module, parent, false))

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: GeneralModuleViewHolder, position: Int) {
        val model = list[position]
        holder.moduleCellIv.setImageFromFile(model.backgroundImage)
        holder.moduleIconIv.setImageFromFile(model.imagePath)
        holder.moduleNameTv.setStyle(model.itemText, manifest.style.titleStyle)
        // Locked only when the model names a lock group and the purchase flag is not set; a
        // purchase unlocks every group.
        val locked = model.lockedGroupId != null &&
                !SharedPrefManager.getInstance(activity).getBooleanByKey("is_item_purchased")
        holder.lockIv.visibility = if (locked) View.VISIBLE else View.GONE
        holder.itemView.setOnClickListener {
            // Reads the position at tap time, which can differ from the bound position after
            // changes, or be -1 when the holder is no longer in the list.
            click(holder.itemView, model, holder.adapterPosition)
        }
    }

    /**
     * Runs the click for a position without a touch; a position outside the list throws.
     */
    fun invokeClick(view: View?, position: Int) {
        click(view, list[position], position)
    }
}
