/*
 * Compound view that shows a tinted icon on a circular background together with a text label. The
 * init block inflates its layout into itself and applies the styled XML attributes. setColor,
 * setIconResource and setLabel later update the same child views, looked up by id.
 */
package com.obvobex.info.androidtracker.circle_icon_with_label

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.obvobex.info.androidtracker.R

class CircleIconWithLabel(context: Context, attrs: AttributeSet) : ConstraintLayout(context, attrs) {

    /**
     * Keeps the RGB of mainColor but sets alpha to 25 of 255, about 10% opacity; e.g. opaque
     * 0xFF2196F3 becomes argb(25, 33, 150, 243).
     */
    private fun generateBackgroundColor(mainColor: Int): Int {
        val alpha = 25
        val red = Color.red(mainColor)
        val green = Color.green(mainColor)
        val blue = Color.blue(mainColor)
        return Color.argb(alpha, red, green, blue)
    }

    fun setLabel(text: String){
        findViewById<TextView>(R.id.label).text = text
        invalidate()
    }

    init {
          // Inflation must come before every findViewById below, otherwise the child views would
          // not exist yet.
          inflate(context, R.layout.circle_icon_with_label, this)

        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleIconWithLabel)
        val fallbackColor = ContextCompat.getColor(context, R.color.gray_alpha)
        val iconColor = typedArray.getColor(R.styleable.CircleIconWithLabel_color, fallbackColor)
        // Without an explicit background_color, the background is derived from the icon color,
        // which itself falls back to gray_alpha.
        val backgroundColor = typedArray.getColor(R.styleable.CircleIconWithLabel_background_color,  generateBackgroundColor(iconColor))
        val labelText = typedArray.getString(R.styleable.CircleIconWithLabel_label) ?: ""
        // Holds a Drawable, not an id; if the attribute is missing it is null and no icon image is
        // set.
        val iconResourceId = typedArray.getDrawable(R.styleable.CircleIconWithLabel_icon)

        (findViewById<AppCompatImageView>(R.id.imgIcon)).setImageDrawable(iconResourceId)

        (findViewById<AppCompatImageView>(R.id.imgIcon)).imageTintList = ColorStateList.valueOf(iconColor)
        findViewById<View>(R.id.circleBackground).backgroundTintList = ColorStateList.valueOf(backgroundColor)
        findViewById<TextView>(R.id.label).text =  labelText

        // Recycling hands the TypedArray back for reuse, so it must not be read after this point.
        typedArray.recycle()
    }

    /**
     * Unlike init, this always derives the background from color, replacing any background_color
     * given in XML.
     */
    fun setColor(color: Int){
        (findViewById<AppCompatImageView>(R.id.imgIcon)).imageTintList = ColorStateList.valueOf(color)
        findViewById<View>(R.id.circleBackground).backgroundTintList = ColorStateList.valueOf(generateBackgroundColor(color))
        invalidate()
    }

    fun setIconResource(iconResource: Int) {
        (findViewById<AppCompatImageView>(R.id.imgIcon)).setImageResource(iconResource)
        invalidate()
    }

}
