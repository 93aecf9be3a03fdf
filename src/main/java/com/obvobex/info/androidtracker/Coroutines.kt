package com.obvobex.info.androidtracker

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus

/**
 * Runs [block] with the result of this [Deferred] once it completes, in [scope].
 */
fun <T> Deferred<T>.then(
        scope: CoroutineScope = GlobalScope + Dispatchers.Main,
        block: (T) -> Unit) {

    // With the default scope, the block runs on Main under GlobalScope and is tied to no caller
    // lifecycle.
    scope.launch {
        block(await())
    }
}
