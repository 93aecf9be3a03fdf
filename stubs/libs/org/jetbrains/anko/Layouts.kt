/*
 * Stand-in for the layout DSL of Anko (org.jetbrains.anko:anko-sdk): Anko is not served. Each builder creates the
 * view, runs its block on it and adds it to the enclosing layout (or, inside customView { }, makes it the
 * dialog's view).
 */
package org.jetbrains.anko

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

fun AlertBuilder<*>.customView(dsl: ViewManager.() -> Unit) {
    val root = DialogRoot(ctx)
    root.dsl()
    root.view?.let { customView = it }
}

fun ViewManager.verticalLayout(init: LinearLayout.() -> Unit): LinearLayout =
    add(LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }, init)

fun ViewManager.textView(init: TextView.() -> Unit): TextView = add(TextView(context), init)

fun ViewManager.listView(init: ListView.() -> Unit): ListView = add(ListView(context), init)

fun Context.linearLayout(init: LinearLayout.() -> Unit): LinearLayout = LinearLayout(this).apply(init)

/** Takes the one top-level view built inside customView { }. */
private class DialogRoot(val ctx: Context) : ViewManager {
    var view: View? = null
    override fun addView(view: View, params: ViewGroup.LayoutParams?) { this.view = view }
    override fun updateViewLayout(view: View, params: ViewGroup.LayoutParams?) = Unit
    override fun removeView(view: View) { if (this.view == view) this.view = null }
}

private val ViewManager.context: Context
    get() = when (this) {
        is ViewGroup -> context
        is DialogRoot -> ctx
        else -> throw IllegalArgumentException("$this has no context")
    }

private fun <T : View> ViewManager.add(view: T, init: T.() -> Unit): T {
    view.init()
    if (this is ViewGroup) addView(view) else addView(view, null)
    return view
}
