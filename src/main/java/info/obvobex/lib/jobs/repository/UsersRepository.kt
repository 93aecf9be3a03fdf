/*
 * Looks up the users one at a time, by a list of ids, as a whole list or as a Flow.
 */
package info.obvobex.lib.jobs.repository

import info.obvobex.lib.jobs.models.User
import kotlinx.coroutines.flow.Flow

/**
 * The users jobs can be assigned to.
 */
interface UsersRepository {
    suspend fun getUser(userId: Long): User?

    fun getUsersAsFlow(): Flow<List<User>>

    suspend fun getUsersAsList(): List<User>

    suspend fun getUsersByIds(userIds: List<Long>): List<User>
}
