/*
 * Lists ApiUserStatus entries on a ServiceResponse, with a disablePresetTrackerUserStatuses flag
 * beside them.
 */
package com.obvobex.info.repository.internal

import com.obvobex.info.repository.model.ApiUserStatus

data class UserStatusListResponse(
  val disablePresetTrackerUserStatuses: Boolean,
  val data: List<ApiUserStatus>
) : ServiceResponse()
