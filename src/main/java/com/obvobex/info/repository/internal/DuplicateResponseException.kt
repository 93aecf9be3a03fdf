/*
 * Internal exception with no message or cause; its type alone carries meaning.
 */
package com.obvobex.info.repository.internal

internal class DuplicateResponseException : Exception()
