/*
 * Preferences payload on a ServiceResponse; data-class equality ignores the inherited success and
 * code.
 */
package com.obvobex.info.repository.internal

import com.obvobex.info.repository.model.Preferences

data class PrefsResponse(
  val data: Preferences
) : ServiceResponse()
