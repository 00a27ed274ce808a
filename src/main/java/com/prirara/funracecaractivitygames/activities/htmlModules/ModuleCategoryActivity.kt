/*
 * Lists the categories of an Html module. navigateToMe passes the ModuleCategory as an extra, and
 * onCreate casts it back and shows the category names, with the module id as title.
 */
package com.prirara.funracecaractivitygames.activities.htmlModules

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.prirara.funracecaractivitygames.activities.BaseActivity
import com.prirara.funracecaractivitygames.models.ModuleCategory

class ModuleCategoryActivity : BaseActivity() {

    companion object {
        fun navigateToMe(activity: Activity, moduleCategory: ModuleCategory) {
            activity.startActivity(Intent(activity, ModuleCategoryActivity::class.java)
                    .putExtra("module_category", moduleCategory))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws when the extra is missing, so this screen should be started through navigateToMe.
        val moduleCategory = intent.getSerializableExtra("module_category") as ModuleCategory
        showList(moduleCategory.moduleId, moduleCategory.categories.map { it.categoryName })
    }
}
