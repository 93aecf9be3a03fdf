/*
 * Exposes two streams to the screen: a long value read from shared preferences under the given
 * key, and the repository's list of history events that carry an error, both set up once when the
 * view model is built.
 */
package com.obvobex.info.androidtracker

import android.content.SharedPreferences

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import com.obvobex.info.androidtracker.data.LongSharedPrefsLiveData
import com.obvobex.info.androidtracker.db.HistoryEventEntity
import com.obvobex.info.androidtracker.db.HistoryEventRepository

class MainViewModel(
    sharedPreferences: SharedPreferences,
    historyEventRepository: HistoryEventRepository
) : ViewModel() {

    /**
     * The key string here is the one this property reads and observes, so any code that writes the
     * value must use the same key.
     */
    val lastErrorSeenTimestamp = LongSharedPrefsLiveData("LAST_HISTORY_SEEN_TIMESTAMP", sharedPreferences)

    val eventsWithErrorCount: LiveData<List<HistoryEventEntity>> =
        historyEventRepository.getEventsWithError()
}
