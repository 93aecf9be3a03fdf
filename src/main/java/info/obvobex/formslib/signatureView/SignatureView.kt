/*
 * Collects finger strokes into one Path, which both the screen and the exported bitmap draw with
 * the same Paint. onTouchEvent extends the path and redraws, onDraw paints it, signatureBitmap
 * renders it on demand, and clearCanvas empties it. A caller registers SignatureCallbacks to hear
 * when a stroke starts and ends, and reads isSigned to learn whether any stroke has been
 * completed.
 */
package info.obvobex.formslib.signatureView

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * A pad to sign on with a finger; the signature is exported as a bitmap on white.
 */
class SignatureView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    private val path = Path()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.BLACK
        style = Paint.Style.STROKE
        strokeJoin = Paint.Join.ROUND
        strokeCap = Paint.Cap.ROUND
        // 4 dp converted to pixels, so strokes keep the same apparent thickness on every screen
        // density.
        strokeWidth = 4 * resources.displayMetrics.density
    }
    private var callbacks: SignatureCallbacks? = null

    /** True once something was drawn since the last clearCanvas(). */
    var isSigned = false
        private set

    val signatureBitmap: Bitmap
        get() {
            // coerceAtLeast(1) keeps createBitmap from throwing on a zero size before layout; each
            // read builds a new bitmap.
            val bitmap = Bitmap.createBitmap(width.coerceAtLeast(1), height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            canvas.drawColor(Color.WHITE)
            canvas.drawPath(path, paint)
            return bitmap
        }

    fun setSignatureCallbacks(callbacks: SignatureCallbacks) {
        this.callbacks = callbacks
    }

    fun clearCanvas() {
        path.reset()
        isSigned = false
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawPath(path, paint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // Each down starts a new sub-path, so separate strokes are not joined by a line.
                path.moveTo(event.x, event.y)
                // A pad inside a scrolling page keeps the stroke.
                parent?.requestDisallowInterceptTouchEvent(true)
                callbacks?.onSignatureStarted()
            }
            MotionEvent.ACTION_MOVE -> path.lineTo(event.x, event.y)
            MotionEvent.ACTION_UP -> {
                path.lineTo(event.x, event.y)
                // Only a finished stroke marks the pad signed; other actions, such as a cancel,
                // fall to the else branch and are not handled.
                isSigned = true
                callbacks?.onSignatureFinished()
            }
            else -> return false
        }
        invalidate()
        return true
    }
}
