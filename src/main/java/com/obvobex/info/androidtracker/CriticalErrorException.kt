/*
 * Plain Exception subclass that only passes its message to Exception.
 */
package com.obvobex.info.androidtracker

class CriticalErrorException(message: String) : Exception(message) {
}
