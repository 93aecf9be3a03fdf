/*
 * Shows a panic dialog that counts down and, unless the user stops it, sends a panic location
 * report. show() resets the shared second counter, inflates a fresh layout and wraps it in a
 * separate AlertDialog. That dialog's show listener starts the autoSendPanic ticks and the
 * progress ring, and its dismiss listener stops them. When the count runs out, the send button is
 * clicked, which calls sendPanic.
 */
package com.obvobex.info.androidtracker.dialogs

import android.app.ProgressDialog
import android.content.Context
import android.os.Handler
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.obvobex.info.androidtracker.R
import com.obvobex.info.androidtracker.circle_progress.CircleProgressBar
import com.obvobex.info.androidtracker.tracking.ATLocation
import com.obvobex.info.androidtracker.tracking.LocationSender
import com.obvobex.info.androidtracker.tracking.getBestRecentLocation
import com.obvobex.info.androidtracker.utils.SpannableTextUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PanicDialog(context: Context) : AlertDialog(context) {

    private val handler = Handler()
    private var panicCallback: PanicCallback? = null
    private var panicDialogView: View? = null
    /**
     * Seconds left in the countdown: show() sets it to 10 and autoSendPanic lowers it by one per
     * tick.
     */
    private var panicSecondsLeft = 0

    // Counts down once per second and sends the panic when the countdown runs out
    private val autoSendPanic = object : Runnable {
        override fun run() {
            panicDialogView?.let {
                val btnSendPanic = it.findViewById<Button>(R.id.btnSendPanic)
                btnSendPanic.text =
                    "${context.getString(R.string.sending_in)} ${panicSecondsLeft}s"
                // The first tick runs 300 ms after showing and the count goes from 10 down to 0,
                // so the click comes on the tick after the label reads 0s, about 11.3 s after the
                // dialog appears.
                if (panicSecondsLeft >= 0) {
                    panicSecondsLeft--
                    handler.postDelayed(this, 1000)
                } else {
                    btnSendPanic.performClick()
                }
            }
        }
    }

    /**
     * Returns the dialog itself so this can be chained before show().
     */
    fun setCallback(callback: PanicCallback): PanicDialog {
        this.panicCallback = callback
        return this
    }

    /**
     * Each call builds and shows a new AlertDialog instead of this one, so every call gets a fresh
     * view and a fresh 10-second count.
     */
    override fun show() {
        panicSecondsLeft = 10

        val view = View.inflate(context, R.layout.panic_dialog, null)
        panicDialogView = view

        val arr = context.resources.getStringArray(R.array.panic_button_message)
        val sb1 = arr[0]
        val black = SpannableTextUtils.color(
            ContextCompat.getColor(context, android.R.color.black),
            arr[1]
        )

        view.findViewById<TextView>(R.id.txtPanicMessage).run {
            this.append(sb1)
            this.append(black)
        }

        val dialog = AlertDialog.Builder(context).setView(view).create()
        // Outside taps do not dismiss it, so only the close or send button stops the countdown.
        dialog.setCanceledOnTouchOutside(false)

        view.findViewById<ImageButton>(R.id.btnClose)
            .setOnClickListener { dialog.dismiss() }

        view.findViewById<CircleProgressBar>(R.id.progressBar).run {
            // The range 0 to 10000 matches the 10000 ms (panicSecondsLeft × 1000) animation,
            // keeping the ring in step with the seconds label.
            this.max = 10000
            this.min = 0
            this.setProgress(0f)
            this.color = ContextCompat.getColor(context, R.color.theme_pink_opaque)
        }

        // Adding a comment cancels the automatic send: the pending tick is removed and the ring is
        // reset, so the panic goes out only when the user presses send.
        view.findViewById<Button>(R.id.btnAddComment).setOnClickListener {
            view.findViewById<Button>(R.id.btnAddComment).visibility = View.GONE

            view.findViewById<TextInputLayout>(R.id.edtCommentTIL).run {
                this.visibility = View.VISIBLE
                this.requestFocus()
            }

            view.findViewById<Button>(R.id.btnSendPanic).text = context.getString(R.string.send)

            view.findViewById<CircleProgressBar>(R.id.progressBar).setProgressWithAnimation(0f)
            handler.removeCallbacks(autoSendPanic)
        }

        view.findViewById<Button>(R.id.btnSendPanic).run {
            this.text = "${context.getString(R.string.sending_in)} ${panicSecondsLeft}s"
            this.setOnClickListener {
                // Dismissing first runs the dismiss listener, which removes any pending tick so
                // the runnable cannot click again.
                dialog.dismiss()
                val comment = view.findViewById<TextInputEditText>(R.id.edtComment).text.toString().trim()
                sendPanic(comment)
            }
        }

        dialog.setOnShowListener {
            handler.postDelayed(autoSendPanic, 300)
            view.findViewById<CircleProgressBar>(R.id.progressBar).run {
                this.setProgressWithAnimation(this.max, panicSecondsLeft * 1000)
            }
        }
        dialog.setOnDismissListener {
            handler.removeCallbacks(autoSendPanic)
            view.findViewById<CircleProgressBar>(R.id.progressBar).setProgressWithAnimation(0f)
        }
        dialog.show()
    }

    private fun sendPanic(comment: String) {
        // Showing and dismissing the progress dialog happens on the main thread, while building
        // and queueing the location runs on the IO dispatcher.
        MainScope().launch {
            val progressDialog =
                ProgressDialog.show(context, null,
                    context.getString(R.string.sending_panic), true, false)
            withContext(Dispatchers.IO) {
                val location = ATLocation(
                    context, context.getBestRecentLocation()
                ).setEvent(ATLocation.RSN_PANIC_GPSOK)
                    .setTimestamp(System.currentTimeMillis())
                    .addExtra("notes", comment)

                LocationSender.addLocationToQueue(context, location)
            }

            progressDialog?.dismiss()
            // The callback gets true once the location has been handed to the queue.
            panicCallback?.onPanicResult(true)
        }
    }

    interface PanicCallback {
        fun onPanicResult(success: Boolean)
    }
}
