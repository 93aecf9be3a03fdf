/*
 * Supplies client, user and password credentials as a UserCredentials subtype.
 */
package com.obvobex.info.repository.model

class PasswordCredentials(
    val client: String,
    val user: String,
    val password: String
) : UserCredentials()
