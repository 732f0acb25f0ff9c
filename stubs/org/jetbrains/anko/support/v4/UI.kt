// Stand-in for Anko's support-library part (org.jetbrains.anko.support.v4): a fragment's layout DSL root.
package org.jetbrains.anko.support.v4

import android.support.v4.app.Fragment
import org.jetbrains.anko.AnkoContext

fun Fragment.UI(init: AnkoContext.() -> Unit): AnkoContext = AnkoContext(activity).apply(init)
