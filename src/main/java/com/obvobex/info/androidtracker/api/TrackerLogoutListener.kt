package com.obvobex.info.androidtracker.api

import android.content.Context
import com.obvobex.info.androidtracker.sendLogoutBroadcast
import com.obvobex.info.repository.LogoutListener

/**
 * The server ended the session: the logout broadcast reaches the LogoutReceiver of the resumed screen.
 */
class TrackerLogoutListener(private val context: Context) : LogoutListener {

    override fun onLogout() = context.sendLogoutBroadcast()
}
