package com.obvobex.info.repository

/**
 * Interface to report a logout
 */
interface LogoutListener {
    /**
     * User has logged out
     */
    fun onLogout()
}
