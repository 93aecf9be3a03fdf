/*
 * Contract for supplying user credentials; a null result is allowed.
 */
package com.obvobex.info.repository

import com.obvobex.info.repository.model.UserCredentials

interface CredentialsRepository {
    fun getUserCredentials(): UserCredentials?
}
