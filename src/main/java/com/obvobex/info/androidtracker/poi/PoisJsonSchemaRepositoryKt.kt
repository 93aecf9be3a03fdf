/*
 * Defines a private Map helper that runs a block only on non-empty maps.
 */
package com.obvobex.info.androidtracker.poi

private inline fun <M, R> Map<M, R>.ifNotEmpty(defaultValue: Map<M, R>.() -> Unit): Map<M, R> =
        if (isEmpty()) this else apply(defaultValue)
