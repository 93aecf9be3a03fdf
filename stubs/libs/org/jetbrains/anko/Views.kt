/*
 * Stand-in for the view and context helpers of Anko (org.jetbrains.anko:anko-commons and anko-sdk): Anko is not
 * served. Properties that Android can only set are write-only: reading them throws.
 */
package org.jetbrains.anko

import android.app.NotificationManager
import android.content.Context
import android.location.LocationManager
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

/** [value] density-independent pixels in pixels. */
fun Context.dip(value: Int): Int = (value * resources.displayMetrics.density).toInt()

fun View.dip(value: Int): Int = context.dip(value)

fun <T : View> View.find(id: Int): T = findViewById(id) ?: throw IllegalArgumentException("No view with id $id")

/** This color with its alpha set to [alpha] (0..255). */
fun Int.withAlpha(alpha: Int): Int = (this and 0x00FFFFFF) or (alpha shl 24)

fun Context.longToast(message: Int): Toast = Toast.makeText(this, message, Toast.LENGTH_LONG).apply { show() }

val Context.notificationManager: NotificationManager
    get() = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

val Context.locationManager: LocationManager
    get() = getSystemService(Context.LOCATION_SERVICE) as LocationManager

var TextView.textColor: Int
    get() = currentTextColor
    set(value) = setTextColor(value)

var TextView.textColorResource: Int
    get() = writeOnly()
    set(value) = setTextColor(context.getColor(value))

var TextView.textResource: Int
    get() = writeOnly()
    set(value) = setText(value)

@JvmName("setTextResourceOf")
fun TextView.setTextResource(resource: Int) = setText(resource)

var ImageView.imageResource: Int
    get() = writeOnly()
    set(value) = setImageResource(value)

fun View.setBackgroundColorResource(colorId: Int) = setBackgroundColor(context.getColor(colorId))

private fun writeOnly(): Nothing = throw UnsupportedOperationException("This property can only be set")
