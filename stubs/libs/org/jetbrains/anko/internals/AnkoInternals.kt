/*
 * Stand-in for AnkoInternals of Anko (org.jetbrains.anko:anko-commons): Anko is not served. Builds the intents
 * behind intentFor/startActivity: the class to start plus the extras, each put by its runtime type.
 */
package org.jetbrains.anko.internals

import android.content.Context
import android.content.Intent
import androidx.core.os.bundleOf

object AnkoInternals {
    fun createIntent(ctx: Context, clazz: Class<*>, params: Array<out Pair<String, Any?>>): Intent {
        val intent = Intent(ctx, clazz)
        if (params.isNotEmpty()) intent.putExtras(bundleOf(*params))
        return intent
    }

    fun internalStartActivity(ctx: Context, activity: Class<*>, params: Array<out Pair<String, Any?>>) {
        ctx.startActivity(createIntent(ctx, activity, params))
    }
}
