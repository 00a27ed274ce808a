/*
 * Lists a quiz module's category names, titled with its module id, from the ModuleQuizCategory
 * that the intent carries.
 */
package com.prirara.funracecaractivitygames.activities.quizModule

import android.os.Bundle

import com.prirara.funracecaractivitygames.activities.BaseActivity
import com.prirara.funracecaractivitygames.models.ModuleQuizCategory

/** Started by ModuleActivity with extras "module_module" (ModuleQuizCategory) and "semi_path". */
class QuizCategoryActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws when the extra is missing or holds another type.
        val quizCategory = intent.getSerializableExtra("module_module") as ModuleQuizCategory
        showList(quizCategory.moduleId, quizCategory.categories.map { it.categoryName })
    }
}
