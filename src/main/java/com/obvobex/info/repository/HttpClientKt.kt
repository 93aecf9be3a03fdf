/*
 * Helpers for HttpClient's request logging and response unwrapping.
 */
@file:JvmName("HttpClientKt")

package com.obvobex.info.repository

/**
 * Each value is cut to 250 characters; {a=1, b=2} renders as "[a=1,b=2]" and an empty map as "[]".
 */
internal fun Map<String, String>.stringify(): String {
    return this.map {
        "${it.key}=${it.value.take(250)}"
    }.joinToString(",", "[", "]")
}

// Unwraps a payload enclosed in parentheses when the text starts with '(' after optional spaces.
fun removeParenthesisIfContains(text: String): String? {
    var result = text
    var containsOpenParenthesis = false
    // Only leading spaces are skipped: " (x)" unwraps to "x", while "a(x)" stays unchanged.
    for (c in text) {
        if (c == '(') {
            containsOpenParenthesis = true
            break
        }
        if (c != ' ') {
            break
        }
    }
    if (containsOpenParenthesis) {
        val int1 = result.indexOf("(")
        val int2 = result.lastIndexOf(")")
        if (int1 > -1 && int2 > -1) {
            result = result.substring(int1 + 1, int2)
        }
    }
    return result
}
