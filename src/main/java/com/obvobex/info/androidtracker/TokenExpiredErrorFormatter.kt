/*
 * Formats registration errors the same way as CodelessErrorFormatter: one bullet-prefixed line of
 * their pretty() text.
 */
package com.obvobex.info.androidtracker

import com.obvobex.info.androidtracker.models.RegistrationErrors

internal object TokenExpiredErrorFormatter : (RegistrationErrors) -> CharSequence {

    override fun invoke(errors: RegistrationErrors) = "\u2022 ${errors.pretty()}"
}
