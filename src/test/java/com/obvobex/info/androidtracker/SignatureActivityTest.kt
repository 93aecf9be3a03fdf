/*
 * Draws a stroke on the signature pad with synthetic touch events. It then checks that the
 * activity finishes with an OK result whose intent carries a content URI for the stored signature.
 */
package com.obvobex.info.androidtracker

import android.app.Activity
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.Button
import info.obvobex.formslib.signatureView.SignatureView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

class SignatureActivityTest : AppTest() {

    @Test
    fun drawnSignatureIsStoredAndReturned() {
        val screen = Robolectric.buildActivity(SignatureActivity::class.java).setup().get()
        val pad = screen.findViewById<SignatureView>(R.id.signatureView)
        val t = SystemClock.uptimeMillis()
        for ((action, x) in listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 80f, MotionEvent.ACTION_UP to 150f)) {
            // The events go down at (10, 5), move to (80, 40) and come up at (150, 75). Since y is
            // always half of x, they draw one diagonal stroke.
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, x / 2, 0))
        }
        // The main looper is advanced by 500 ms so work delayed after the stroke can run and set
        // the result.
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS)
        // The result intent is read before Done is tapped, because drawing alone already sets it.
        val result = waitFor { shadowOf(screen).resultIntent }
        screen.findViewById<Button>(R.id.btnDone).performClick()

        assertTrue(screen.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertEquals("content", result.getParcelableExtra<Uri>(SignatureActivity.EXTRA_SIGNATURE_URI)!!.scheme)
    }
}
