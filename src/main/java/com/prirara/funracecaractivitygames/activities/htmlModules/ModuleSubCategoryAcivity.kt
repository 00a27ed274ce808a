/*
 * Shows the contents of one chosen category. navigateToMe passes the contents and takes the title
 * from the category at the given position, and onCreate lists the strings under that title.
 */
package com.prirara.funracecaractivitygames.activities.htmlModules

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.prirara.funracecaractivitygames.activities.BaseActivity
import com.prirara.funracecaractivitygames.models.ModuleCategory
import com.prirara.funracecaractivitygames.models.ModuleContent

class ModuleSubCategoryAcivity : BaseActivity() {

    companion object {
        fun navigateToMe(activity: Activity, contents: ModuleContent, moduleCategory: ModuleCategory, position: Int) {
            activity.startActivity(Intent(activity, ModuleSubCategoryAcivity::class.java)
                    .putExtra("contents", contents)
                    .putExtra("title", moduleCategory.categories[position].categoryName))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val contents = intent.getSerializableExtra("contents") as ModuleContent
        // A missing title extra gives an empty title.
        showList(intent.getStringExtra("title") ?: "", contents.contents)
    }
}
