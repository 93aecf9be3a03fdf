/*
 * A Room entity for one job type, keyed by its id and holding its name.
 */
package com.obvobex.info.androidtracker.db

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class JobTypeEntity(@PrimaryKey val id: Long, val name: String)
