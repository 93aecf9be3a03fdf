/*
 * Sealed base for per-event retry strategies, with a suspending retry that returns a Boolean.
 */
package com.obvobex.info.androidtracker

sealed class EntityRetryStrategy {
    abstract fun isRetryable(): Boolean

    abstract suspend fun retry(): Boolean
}
