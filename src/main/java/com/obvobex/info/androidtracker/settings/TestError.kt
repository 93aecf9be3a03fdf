/*
 * Defines a RuntimeException subclass that carries only a message.
 */
package com.obvobex.info.androidtracker.settings

class TestError(message: String): RuntimeException(message)
