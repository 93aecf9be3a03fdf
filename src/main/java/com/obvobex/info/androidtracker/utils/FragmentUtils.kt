/*
 * Adds and removes fragments through extension functions. show adds the fragment to a container
 * without replacing what is there and records the transaction on the back stack. dismiss removes
 * the fragment through the fragment's own manager.
 */
package com.obvobex.info.androidtracker.utils

import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.obvobex.info.androidtracker.R

object FragmentUtils {

    fun Fragment.show(
        manager: FragmentManager,
        @IdRes containerId: Int,
        tag: String,
        animate: Boolean = true,
    ) {
        with(manager.beginTransaction()) {
            if (animate) {
                // The third and fourth animations run when the back stack is popped, reversing the
                // open.
                setCustomAnimations(
                    R.anim.activity_open_enter,
                    R.anim.activity_close_exit,
                    R.anim.activity_open_enter,
                    R.anim.activity_close_exit
                )
            }
            add(containerId, this@show, tag)
            // Back reverses this add by popping the unnamed entry.
            addToBackStack(null)
            commit()
        }
    }

    fun Fragment.dismiss(allowStateLoss: Boolean = false, animate: Boolean = true) {
        // Throws if the fragment is not attached to a manager.
        with(requireFragmentManager().beginTransaction()) {
            if (animate) {
                setCustomAnimations(
                    android.R.anim.fade_in, android.R.anim.fade_out,
                    android.R.anim.fade_in, android.R.anim.fade_out
                )
            }
            remove(this@dismiss)
            if (allowStateLoss) {
                // Avoids the IllegalStateException thrown after state is saved, though the removal
                // may be lost if state is restored.
                commitAllowingStateLoss()
            } else {
                commit()
            }
        }
    }
}
