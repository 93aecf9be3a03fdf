/*
 * Backs a settings screen by exposing the user's record, last location, reporting status and
 * tutorials URL as observable values, and runs photo uploads. A photo update encodes the image on
 * the IO dispatcher, uploads it, shows the progress flag while that work runs, and after a
 * successful upload starts a download and store of users.
 */
package com.obvobex.info.androidtracker.settings

import android.content.Context
import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import com.obvobex.info.androidtracker.api.ApiUsersRepository
import com.obvobex.info.androidtracker.api.PrefsRepository
import com.obvobex.info.androidtracker.data.LastLocationRepository
import com.obvobex.info.androidtracker.data.ReportingStatusRepository
import com.obvobex.info.androidtracker.db.UsersRepository
import com.obvobex.info.androidtracker.services.UsersDownloadService
import info.obvobex.formslib.utils.getEncodedBitmap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SettingsViewModel(
    private val userId: Long,
    usersRepository: UsersRepository,
    private val apiUsersRepository: ApiUsersRepository,
    lastLocationRepository: LastLocationRepository,
    prefsRepository: PrefsRepository
): ViewModel() {
    val lastLocation = lastLocationRepository.lastLocationLiveData

    val reportingStatus = ReportingStatusRepository.reportingStatus.asLiveData()

    val user = usersRepository.getUserAsLiveData(userId)

    private val _userProgressVisible = MutableLiveData(false)
    val userProgressVisible: LiveData<Boolean>
        get() = _userProgressVisible

    /**
     * Read once at construction and null when the prefs, their tutorials or its url are absent.
     */
    val tutorialsUrl = prefsRepository.getPrefs()?.tutorials?.url

    fun launchUserPhotoUpdate(context: Context, photoUri: Uri) {
        // MainScope is not tied to viewModelScope, so the upload is not cancelled when the
        // ViewModel is cleared.
        MainScope().launch {
            _userProgressVisible.value = true
            val apiUser = withContext(Dispatchers.IO) {
                // If encoding yields null, nothing is uploaded and apiUser stays null.
                getEncodedBitmap(context, photoUri, null)?.let {
                    apiUsersRepository.uploadUserPhoto(userId, it)
                }
            }
            _userProgressVisible.value = false
            // A null response or a null success skips the refresh.
            if (apiUser?.success == true) {
                launchUpdateUsers(context)
            }
        }
    }

    private fun launchUpdateUsers(context: Context) {
        // Unlike the upload, this download is cancelled when the ViewModel is cleared.
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                UsersDownloadService.downloadAndStoreUsers(context)
            }
        }
    }
}
