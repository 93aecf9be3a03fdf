/*
 * A UserCredentials subtype holding both a refresh token and a token.
 */
package com.obvobex.info.repository.model

class TokenCredentials(val refreshToken: String, val token: String) : UserCredentials()
