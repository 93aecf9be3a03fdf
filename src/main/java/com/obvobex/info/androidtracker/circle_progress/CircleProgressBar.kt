/*
 * Draws one arc whose sweep is the share of progress between min and max. Setting progress or
 * color redraws the view. setProgressWithAnimation feeds each animated frame through setProgress.
 */
package com.obvobex.info.androidtracker.circle_progress

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/** Ring that fills clockwise from the top as progress goes from min to max. */
class CircleProgressBar(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    var max = 100
    var min = 0
    var color = 0xFF000000.toInt()
        set(value) {
            field = value
            paint.color = value
            invalidate()
        }
    private var progress = 0f
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        // The 8 dp stroke is turned into pixels by the screen density.
        strokeWidth = 8 * resources.displayMetrics.density
    }
    private val oval = RectF()

    fun setProgress(progress: Float) {
        this.progress = progress
        invalidate()
    }

    fun setProgressWithAnimation(progress: Number, durationMs: Number = 1500) {
        // Animates from the progress shown now to the target over durationMs, which is 1500 by
        // default.
        ValueAnimator.ofFloat(this.progress, progress.toFloat()).setDuration(durationMs.toLong()).apply {
            addUpdateListener { setProgress(it.animatedValue as Float) }
        }.start()
    }

    override fun onDraw(canvas: Canvas) {
        // The stroke is centred on the path, so insetting by half its width keeps the whole ring
        // inside the view bounds.
        val inset = paint.strokeWidth / 2
        oval.set(inset, inset, width - inset, height - inset)
        // For example, min 0, max 100 and progress 25 give a 90 degree sweep. coerceAtLeast(1)
        // stops a zero divisor when max equals min. -90 puts the start at twelve o'clock.
        val sweep = 360f * (progress - min) / (max - min).coerceAtLeast(1)
        canvas.drawArc(oval, -90f, sweep, false, paint)
    }
}
