/*
 * Lists the categories of a fill-in-the-blank module. navigateToMe puts the ModuleCategory into
 * the intent, and onCreate reads it back and shows its category names through showList.
 */
package com.prirara.funracecaractivitygames.activities.FillInTheBlankModule

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.prirara.funracecaractivitygames.activities.BaseActivity
import com.prirara.funracecaractivitygames.models.ModuleCategory

class FillInTheBlankCategoryActivity : BaseActivity() {

    companion object {
        /**
         * ModuleCategory is Serializable, which lets it travel as an intent extra.
         */
        fun navigateToMe(activity: Activity, moduleCategory: ModuleCategory, semiPath: String) {
            activity.startActivity(Intent(activity, FillInTheBlankCategoryActivity::class.java)
                    .putExtra("module_category", moduleCategory)
                    .putExtra("semi_path", semiPath))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws when the screen is started without this extra, so it should be started through
        // navigateToMe.
        val moduleCategory = intent.getSerializableExtra("module_category") as ModuleCategory
        // The module id is the title, and the rows are the category names in their stored order.
        showList(moduleCategory.moduleId, moduleCategory.categories.map { it.categoryName })
    }
}
