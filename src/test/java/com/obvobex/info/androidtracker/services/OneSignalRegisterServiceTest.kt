/*
 * Checks that a player id handed out by OneSignal ends up both in the app's stored value and in
 * the server's devices table. The test sets the id through OneSignal's non-public
 * updateUserIdDependents, then calls register and runs by hand the service start that register
 * requested.
 */
package com.obvobex.info.androidtracker.services

import com.obvobex.info.androidtracker.AppTest
import com.obvobex.info.androidtracker.logIn
import com.onesignal.OneSignal
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class OneSignalRegisterServiceTest : AppTest() {

    @Test
    fun playerIdIsRegisteredWithTheServerAndStored() {
        logIn()
        // What OneSignal does when its servers hand out the player id.
        OneSignal::class.java.getDeclaredMethod("updateUserIdDependents", String::class.java)
            .apply { isAccessible = true }.invoke(null, "player-7")

        OneSignalRegisterService.register(app)
        // The intent that register started is built into the service and given one start command,
        // so its work runs within the test.
        Robolectric.buildService(OneSignalRegisterService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)

        assertEquals("player-7", waitFor { app.oneSignalPlayerId })
        // single requires exactly one device row on the server.
        val device = server.rows("devices").asJsonArray.single().asJsonObject
        assertEquals("player-7", device["player_id"].asString)
    }
}
