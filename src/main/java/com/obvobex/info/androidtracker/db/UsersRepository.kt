/*
 * Wraps the users DAO and a SharedPreferences store: reads turn each UserEntity into the shared
 * User model through toUser. updateUsers converts API users with toUserEntity, hands them to the
 * DAO and then records the update time that getLastUpdateTimestamp reads back.
 */
package com.obvobex.info.androidtracker.db

import android.content.SharedPreferences
import androidx.lifecycle.LiveData
import info.obvobex.apirepository.model.ApiUser
import info.obvobex.lib.jobs.models.User
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class UsersRepository(private val usersDao: UsersDao, private val sharedPreferences: SharedPreferences) :
    info.obvobex.lib.jobs.repository.UsersRepository {

    override suspend fun getUser(userId: Long): User? = usersDao.getById(userId)?.toUser()

    override fun getUsersAsFlow(): Flow<List<User>> = usersDao.getAllAsFlow().map { list -> list.map { it.toUser() } }

    override suspend fun getUsersAsList(): List<User> = usersDao.getAllAsList().map { it.toUser() }

    override suspend fun getUsersByIds(userIds: List<Long>): List<User> =
        usersDao.getByIds(userIds).map { it.toUser() }

    fun getUserAsLiveData(userId: Long): LiveData<UserEntity?> = usersDao.getByIdAsLiveData(userId)

    fun updateUsers(apiUsers: List<ApiUser>) {
        // This runs before the timestamp is written, so if the DAO call throws, no update time is
        // stored.
        usersDao.deleteAndInsert(apiUsers.map { it.toUserEntity() })
        sharedPreferences.edit().putLong(PREF_USERS_UPDATE_TIMESTAMP, System.currentTimeMillis()).apply()
    }

    fun getLastUpdateTimestamp(): Long {
        // Returns 0 until updateUsers has stored a timestamp.
        return sharedPreferences.getLong(PREF_USERS_UPDATE_TIMESTAMP, 0)
    }

    companion object {
        private const val PREF_USERS_UPDATE_TIMESTAMP = "users_update_timestamp"
    }
}

/**
 * Both mappers pass fields by position, so their order must match the User and UserEntity
 * constructor parameters.
 */
fun UserEntity.toUser() = User(id, name, username, email, pictureUrl, phone, mobile, groupIds)
fun ApiUser.toUserEntity() = UserEntity(id, name, username, email, pictureUrl, phone, mobile, groupIds)
