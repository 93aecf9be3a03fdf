package com.obvobex.info.repository

import java.io.IOException

/**
 * An IOException subtype, so any catch of IOException also handles it.
 */
class UnauthorizedException(message: String) : IOException(message)
