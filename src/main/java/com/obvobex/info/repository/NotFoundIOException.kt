/*
 * Separate IOException subtype so callers can catch this case alone.
 */
package com.obvobex.info.repository

import java.io.IOException

class NotFoundIOException(message: String) : IOException(message)
