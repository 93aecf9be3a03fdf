package com.obvobex.info.androidtracker.utils

import java.security.SecureRandom

object TokenUtils {

    private const val CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"
    private val random = SecureRandom()

    /** A random alphanumeric token of the given length. */
    fun generateToken(length: Int) = String(CharArray(length) { CHARS[random.nextInt(CHARS.length)] })
}
