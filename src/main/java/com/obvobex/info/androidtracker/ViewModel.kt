/*
 * Builds ViewModels of a reified type T through ViewModelProvider, using a ViewModelFactory made
 * from the TrackerApp application and scoped to an activity or a fragment, so a fragment and its
 * activity get separate instances.
 */
package com.obvobex.info.androidtracker

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.obvobex.info.androidtracker.app.TrackerApp

inline fun <reified T : ViewModel> getActivityViewModel(activity: FragmentActivity): T {
    val app = activity.application as TrackerApp
    return ViewModelProvider(activity, ViewModelFactory(app)).get(T::class.java)
}

inline fun <reified T : ViewModel> Fragment.getViewModel(): T {
    // A fragment's activity is null until the fragment is attached, so calling this earlier
    // throws.
    val parent = activity ?: throw IllegalArgumentException(
        "getViewModel has to be called after fragment is attached to activity"
    )
    val app = parent.application as TrackerApp

    return ViewModelProvider(this, ViewModelFactory(app)).get(T::class.java)
}

inline fun <reified T : ViewModel> FragmentActivity.getViewModel(): T {
    val app = this.application as TrackerApp

    return ViewModelProvider(this, ViewModelFactory(app)).get(T::class.java)
}
