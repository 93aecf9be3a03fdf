package com.obvobex.info.androidtracker.db

/**
 * Thrown when a job can't be found.
 */
class JobNotFoundException(message: String) : Exception(message)
