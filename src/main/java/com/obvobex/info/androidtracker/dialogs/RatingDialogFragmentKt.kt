/*
 * Reports whether a possibly null RatingDialogFragment is visibly showing, treating a null
 * fragment, a missing dialog or a removal in progress as not showing.
 */
@file:JvmName("RatingDialogFragmentKt")

package com.obvobex.info.androidtracker.dialogs

fun RatingDialogFragment?.isShowing(): Boolean = this != null && (this.dialog?.isShowing ?: false) && !this.isRemoving
