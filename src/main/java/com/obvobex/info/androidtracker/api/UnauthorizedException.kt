/*
 * IOException signalling an unauthorized request, carrying only the given message.
 */
package com.obvobex.info.androidtracker.api

import java.io.IOException

class UnauthorizedException(message : String) : IOException(message)
