/*
 * Sealed base for credential types, so a when over its subclasses can be exhaustive.
 */
package com.obvobex.info.repository.model

sealed class UserCredentials
