package com.obvobex.info.androidtracker

import com.obvobex.info.androidtracker.app.TrackerApp
import com.obvobex.info.androidtracker.settings.SettingsActivity

/**
 * What the settings listeners act on: the screen and the app.
 */
internal class SettingsListeners(val activity: SettingsActivity, val app: TrackerApp)
