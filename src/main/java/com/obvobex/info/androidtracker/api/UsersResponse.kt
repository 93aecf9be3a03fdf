/*
 * ServiceResponse holding a list of ApiUser, empty when none given.
 */
package com.obvobex.info.androidtracker.api

import com.obvobex.info.repository.internal.ServiceResponse
import info.obvobex.apirepository.model.ApiUser

class UsersResponse(val data: List<ApiUser> = listOf()): ServiceResponse()
