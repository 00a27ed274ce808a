// Stand-in for the Kotlin Android Extensions synthetic views of layout activity_category
// (kotlinx.android.synthetic), a compiler plugin not available for Maven: each property looks its
// view up by the id of the same name.
package kotlinx.android.synthetic.main.activity_category

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.prirara.funracecaractivitygames.R

/**
 * Each access calls findViewById again; the plugin caches looked-up views per activity.
 */
val Activity.layout_activity_module: View get() = findViewById(R.id.layout_activity_module)
val Activity.muteUnMuteIv: ImageView get() = findViewById(R.id.muteUnMuteIv)
val Activity.parentSectionIv: ImageView get() = findViewById(R.id.parentSectionIv)
val Activity.backIv: ImageView get() = findViewById(R.id.backIv)
val Activity.iv_scroll_down: ImageView get() = findViewById(R.id.iv_scroll_down)
val Activity.moduleTitleTV: TextView get() = findViewById(R.id.moduleTitleTV)
val Activity.list_horizontal: RecyclerView get() = findViewById(R.id.list_horizontal)
