package com.obvobex.info.androidtracker.poi

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.obvobex.info.androidtracker.R

/**
 * Adds this fragment on top of the container and records the transaction on the back stack. Back
 * then removes it with the same animations.
 */
fun Fragment.show(manager: FragmentManager, containerId: Int, tag: String, animate: Boolean = true) {
    val ft = manager.beginTransaction()
    if (animate) {
        ft.setCustomAnimations(R.anim.activity_open_enter, R.anim.activity_close_exit, R.anim.activity_open_enter, R.anim.activity_close_exit)
    }
    ft.add(containerId, this, tag)
    ft.addToBackStack(null)
    ft.commit()
}

/**
 * Throws if the fragment is not attached. Pass allowStateLoss after the host state is saved, where
 * commit() throws.
 */
fun Fragment.dismiss(allowStateLoss: Boolean = false, animate: Boolean = true) {
    val ft = requireFragmentManager().beginTransaction()
    if (animate) {
        ft.setCustomAnimations(android.R.anim.fade_in,
                android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out)
    }
    ft.remove(this)
    if (allowStateLoss) {
        ft.commitAllowingStateLoss()
    } else {
        ft.commit()
    }
}
