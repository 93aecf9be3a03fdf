package info.obvobex.lib.auth

import com.obvobex.info.repository.model.Preferences

/**
 * The user's server preferences: the same JSON, under the same preference key, as the app's
 * Preferences.
 */
typealias StsaPrefs = Preferences
