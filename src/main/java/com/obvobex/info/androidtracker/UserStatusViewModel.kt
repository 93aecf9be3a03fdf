/*
 * Keeps a list of user statuses for display, marking each one enabled only when it has no POI
 * restriction or the last known location lies inside one of its POIs or POI groups. Fetching
 * statuses and receiving a new location both rebuild that list on the IO dispatcher and publish it
 * through LiveData. Selecting a status closes the previous history event with its elapsed
 * duration, adds a new history event, then records the selection with that event's id and the same
 * timestamp.
 */
package com.obvobex.info.androidtracker

import android.content.Context
import android.location.Location

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.obvobex.info.androidtracker.db.TrackerDB
import com.obvobex.info.androidtracker.library.LibraryPoiRepository
import com.obvobex.info.androidtracker.models.TrackerEvent
import com.obvobex.info.androidtracker.models.UserStatus
import com.obvobex.info.androidtracker.models.UserStatusEventExtras
import com.obvobex.info.androidtracker.models.UserStatusRecord

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import java.util.concurrent.TimeUnit

class UserStatusViewModel(
    private val userStatusRepository: UserStatusRepository,
    private val trackerDB: TrackerDB,
    private val poiRepository: LibraryPoiRepository
) : ViewModel() {
    /**
     * Stays null until the first rebuild finishes, so observers can tell "not loaded yet" apart
     * from an empty list.
     */
    private val _userStatusList = MutableLiveData<List<UserStatusListItem>?>(null)
    val userStatusList: LiveData<List<UserStatusListItem>?> = _userStatusList
    /**
     * Written by setCurrentLocation and read from the IO dispatcher during rebuilds; until it is
     * set, every POI-restricted status is disabled.
     */
    private var currentLocation: Location? = null

    fun fetchUserStatuses() {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                // The fetch completes before the rebuild below starts, so the list reflects the
                // freshly fetched statuses.
                userStatusRepository.fetchUserStatuses()
            }
            updateUserStatuses()
        }
    }

    fun setCurrentLocation(location: Location) {
        Log.d("UserStatusViewModel new location: $location")
        currentLocation = location
        updateUserStatuses()
    }

    /**
     * The flow is returned at once and is not held back until the background fetch finishes;
     * fetched data reaches callers only through the flow itself.
     */
    fun getCurrentStatusRecord(): Flow<UserStatusRecord?> {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                userStatusRepository.fetchCurrentStatus()
            }
        }
        return userStatusRepository.currentStatusRecord
    }

    private fun updateUserStatuses() {
        // Each call launches its own rebuild, so overlapping calls can finish in any order and the
        // last one to finish sets the list.
        viewModelScope.launch {
            val items = withContext(Dispatchers.IO) {
                userStatusRepository.getUserStatuses(false)
                    .map { item ->
                        val poiIds = item.poiIds ?: emptyList()
                        val poiGroupIds = item.poiGroupIds ?: emptyList()
                        // Statuses without POI restriction are always valid; otherwise the
                        // current location must lie inside one of the given POIs or groups.
                        val hasPoiRestriction = poiIds.isNotEmpty() || poiGroupIds.isNotEmpty()
                        val isValid = if (!hasPoiRestriction) {
                            true
                        } else {
                            // Copying the mutable property into a local lets the compiler
                            // smart-cast it, and keeps a single location for both the null check
                            // and the lookup.
                            val snapshotLocation = currentLocation
                            snapshotLocation != null &&
                                    isInsideAnyValidPoi(poiIds, poiGroupIds, snapshotLocation)
                        }
                        item.toListItem(isValid)
                    }
            }
            // This assignment runs after withContext returns, back on viewModelScope's main
            // dispatcher, which setting LiveData.value requires.
            _userStatusList.value = items
        }
    }

    private suspend fun isInsideAnyValidPoi(
        poiIds: List<Long>,
        poiGroupIds: List<Long>,
        location: Location
    ): Boolean {
        val matchedPois = poiRepository.getPoisContainingLocationByIdsOrGroupIds(
            location.latitude,
            location.longitude,
            ArrayList(poiIds),
            ArrayList(poiGroupIds)
        )
        // True as soon as the repository finds at least one POI, taken from the given ids or
        // groups, that contains the point.
        return matchedPois.isNotEmpty()
    }

    private fun updateLastStatusDuration(context: Context, statusRecord: UserStatusRecord?, now: Long) {
        if (statusRecord != null) {
            // Example: a record timestamp of 1,000 and now of 3,724,000 give 3,723,000 ms, which
            // is stored as "1h 2m 3s " wrapped by duration_colon.
            val currentDuration = now - statusRecord.timestamp
            val lastEvent = trackerDB.historyEventRepository.lastUserStatusEvent()
            if (lastEvent != null) {
                val extras = UserStatusEventExtras.fromExtrasString(lastEvent.extras)
                extras.duration = currentDuration.completeDurationStr(context)
                val extrasJson = extras.toJsonStr()
                trackerDB.historyEventRepository.
                    updateTrackerEventExtras(lastEvent.id, extrasJson)
            }
        }
    }

    suspend fun selectUserStatus(context: Context, userStatus: UserStatus): UserStatusRecord? =
        withContext(Dispatchers.IO) {
            // Check if the user is already in this status.
            val currentStatusRecord = userStatusRepository.getCurrentStatus()
            // Re-selecting the active status returns the existing record and writes no history.
            if (currentStatusRecord != null && userStatus.serverId == currentStatusRecord.userStatusId) {
                return@withContext currentStatusRecord
            }

            // One timestamp serves the closing duration, the new event and the new record, so all
            // three agree.
            val currentTimeMillis = System.currentTimeMillis()

            // Update duration string of previous status event in history
            updateLastStatusDuration(context, currentStatusRecord, currentTimeMillis)

            // Create and save a history event for the new status
            val newStatusExtras = UserStatusEventExtras(
                title = userStatus.name,
                duration = context.getString(R.string.ongoing),
                color = userStatus.color
            )
            val value = newStatusExtras.toJsonStr()
            val trackerEvent = TrackerEvent(
                TrackerEvent.Type.USER_STATUS,
                currentTimeMillis,
                value
            )
            val trackerEventId = trackerDB.historyEventRepository.addEvent(trackerEvent)

            return@withContext userStatusRepository.selectUserStatus(
                id = userStatus.serverId,
                eventId = trackerEventId,
                timestamp = currentTimeMillis
            )
        }
}

/**
 * Zero units are left out and a trailing space is kept; for example 90,061,000 ms gives "1d 1h 1m
 * 1s ", and anything under one second gives an empty string before formatting.
 */
fun Long.completeDurationStr(context: Context): String = buildString {

    val days = TimeUnit.MILLISECONDS.toDays(this@completeDurationStr)
    if (days > 0)
        append("${days}d ")

    val hours = TimeUnit.MILLISECONDS.toHours(this@completeDurationStr) % 24
    if (hours > 0)
        append("${hours}h ")

    val minutes = TimeUnit.MILLISECONDS.toMinutes(this@completeDurationStr) % 60

    if (minutes > 0)
        append("${minutes}m ")

    val seconds = TimeUnit.MILLISECONDS.toSeconds(this@completeDurationStr) % 60

    if (seconds > 0)
        append("${seconds}s ")
}.let {
    context.getString(R.string.duration_colon, it)
}

fun UserStatus.toListItem(enabled: Boolean) = UserStatusListItem(
    serverId,
    name,
    color,
    working,
    enabled
)

/**
 * Both POI lists become null, so the resulting status carries no POI restriction.
 */
fun UserStatusListItem.toUserStatusWithoutPois() = UserStatus(serverId, name, color, working, null, null)
