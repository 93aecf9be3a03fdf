/*
 * Unchecked exception that carries only a message and adds nothing to RuntimeException.
 */
package com.obvobex.info.androidtracker

class RegistrationError(message: String): RuntimeException(message)
