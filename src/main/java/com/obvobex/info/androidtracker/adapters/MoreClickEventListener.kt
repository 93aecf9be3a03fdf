/*
 * Callback for a row's more button, given the button and the row position.
 */
package com.obvobex.info.androidtracker.adapters

import android.view.View

interface MoreClickEventListener {
    fun onMoreClicked(view: View, position: Int)
}
