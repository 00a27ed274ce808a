/*
 * Shows one category's content strings as a plain list. navigateToMe passes the ModuleContent and
 * the category name as the title, and onCreate reads both back.
 */
package com.prirara.funracecaractivitygames.activities.htmlModules

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.prirara.funracecaractivitygames.activities.BaseActivity
import com.prirara.funracecaractivitygames.models.ModuleContent

class ContentActivity : BaseActivity() {

    companion object {
        /**
         * Only contents and categoryName go into the intent.
         */
        fun navigateToMe(activity: Activity, contents: ModuleContent, moduleId: String, categoryName: String,
                         position: Int, isScreenShotEnabled: Boolean) {
            activity.startActivity(Intent(activity, ContentActivity::class.java)
                    .putExtra("contents", contents)
                    .putExtra("title", categoryName))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val contents = intent.getSerializableExtra("contents") as ModuleContent
        // A missing title extra gives an empty title instead of failing.
        showList(intent.getStringExtra("title") ?: "", contents.contents)
    }
}
