/*
 * Maps retry status and state enums to integers through a new RetryEntityConverter created on each
 * call.
 */
@file:JvmName("RetryStateKt")

package com.obvobex.info.androidtracker.db

import com.obvobex.info.androidtracker.db.converters.RetryEntityConverter

fun RetryState.Status.toInt(): Int {
    return RetryEntityConverter().toInt(this)
}

fun RetryState.Const.toInt(): Int {
    return RetryEntityConverter().toInt(this)
}
