/*
 * An exception that carries only a message, named for a failed job update.
 */
package com.obvobex.info.androidtracker.db

class JobUpdateFailedException(message: String) : Exception(message)
