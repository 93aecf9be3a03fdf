@file:JvmName("ServerContainerKt")

package com.obvobex.info.repository

internal fun String.normalizeHost() = this
    .let {
        if (it.startsWith("https://") || it.startsWith("http://")) it else "https://$it"
    }
    .let {
        if (it.startsWith("https://https://")) it.substring(8) else it
    }
    .let {
        if (it.endsWith("/")) it.substring(0, it.length - 1) else it
    }
