package info.obvobex.lib.pois.ui

import android.content.Context
import android.graphics.Color
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import info.obvobex.lib.pois.R

/**
 * The colour written in [color] ("#RRGGBB", "#AARRGGBB" or a colour name), or [defaultColorRes]
 * when it is null, empty or unreadable.
 */
@ColorInt
fun parseColor(color: String?, context: Context, @ColorRes defaultColorRes: Int = R.color.poi_without_group): Int =
    if (color.isNullOrEmpty()) ContextCompat.getColor(context, defaultColorRes) else
        try {
            Color.parseColor(color)
        } catch (e: IllegalArgumentException) {
            ContextCompat.getColor(context, defaultColorRes)
        }

@ColorInt
@JvmName("parseColorOf")
fun String?.parseColor(context: Context, @ColorRes defaultColorRes: Int = R.color.poi_without_group): Int =
    parseColor(this, context, defaultColorRes)
