// Stand-in for Anko (org.jetbrains.anko), which no registry here serves: the toast, the padding and
// backgroundColor properties and the scrollView / verticalLayout layout DSL that this app calls.
package org.jetbrains.anko

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Toast

fun Context.toast(message: CharSequence): Toast =
        Toast.makeText(this, message, Toast.LENGTH_SHORT).apply { show() }

/**
 * Anko's getter throws; this one returns paddingLeft.
 */
var View.padding: Int
    get() = paddingLeft
    set(value) = setPadding(value, value, value, value)

var View.backgroundColor: Int
    get() = (background as? ColorDrawable)?.color ?: 0
    set(value) = setBackgroundColor(value)

/** The root of a layout built with the DSL: its view is the first view added to it. */
class AnkoContext(val ctx: Context) : ViewManager {
    lateinit var view: View

    // A second view overwrites the first here; Anko throws.
    override fun addView(view: View, params: ViewGroup.LayoutParams?) {
        this.view = view
    }

    override fun updateViewLayout(view: View, params: ViewGroup.LayoutParams) {}

    override fun removeView(view: View) {}
}

private fun <T : View> ViewManager.addBuilt(view: T, init: T.() -> Unit): T {
    view.init()
    if (this is ViewGroup) addView(view) else addView(view, null)
    return view
}

private val ViewManager.builderContext: Context
    get() = if (this is AnkoContext) ctx else (this as View).context

fun ViewManager.scrollView(init: ScrollView.() -> Unit): ScrollView = addBuilt(ScrollView(builderContext), init)

fun ViewManager.verticalLayout(init: LinearLayout.() -> Unit): LinearLayout =
        addBuilt(LinearLayout(builderContext).apply { orientation = LinearLayout.VERTICAL }, init)
