/*
 * Stateless click listener that does nothing, used where a click action must be supplied.
 */
package com.obvobex.info.androidtracker

import android.view.View

internal object NoOpClickListener: View.OnClickListener {

	override fun onClick(view: View) {
		// ignore
	}
}
