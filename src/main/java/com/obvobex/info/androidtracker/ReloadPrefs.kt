/*
 * Reloads preferences first, so jobsCoroutine(true) runs after the new values are loaded.
 */
package com.obvobex.info.androidtracker

suspend fun TrackerActivity.reloadPrefs(){
    loadPrefs(app)
    jobsCoroutine(true)
}
