package info.obvobex.lib.jobs

import android.content.Context
import android.graphics.Color
import androidx.core.content.ContextCompat
import info.obvobex.lib.log.Logger

fun String?.parseColor(
    context: Context,
    defaultColorRes: Int = R.color.poi_without_group,
    logger: Logger? = null
): Int {
    // Null, empty or unparseable text falls back to defaultColorRes; a parse failure is logged
    // only when a logger is passed.
    return if (isNullOrEmpty()) ContextCompat.getColor(context, defaultColorRes) else
        try {
            Color.parseColor(this)
        } catch (e: Exception) {
            logger?.w("Failed to parse color $this")
            ContextCompat.getColor(context, defaultColorRes)
        }
}
