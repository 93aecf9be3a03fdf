/*
 * Room entity for the users table, keyed by id; every other field may be null, and Room can only
 * store the groupIds list through a type converter.
 */
package com.obvobex.info.androidtracker.db

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "users")
class UserEntity
constructor(
    @PrimaryKey val id: Long,
    val name: String?,
    val username: String?,
    val email: String?,
    val pictureUrl: String?,
    val phone: String?,
    val mobile: String?,
    val groupIds: List<Long>?,
)
