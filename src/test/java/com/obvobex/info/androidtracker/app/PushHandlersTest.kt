/*
 * Calls the push handlers that the app registered on the OneSignal singleton, with payloads shaped
 * like the server's. The OneSignal notification and event types cannot be built from outside, so
 * the helpers use reflection to build them, attach the JSON as additional data, and read each
 * handler from OneSignal's static field. receive goes through the foreground handler and the
 * opened test goes through the opened handler. Each test then checks what that kind of payload
 * caused: a schedule replaced, a chat stored and broadcast, an activity started, a route refreshed
 * with a dialog, or a system notification posted.
 */
package com.obvobex.info.androidtracker.app

import android.app.NotificationManager
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.obvobex.info.androidtracker.AppTest
import com.obvobex.info.androidtracker.R
import com.obvobex.info.androidtracker.SplashActivity
import com.obvobex.info.androidtracker.TrackerActivity
import com.obvobex.info.androidtracker.db.chat.ChatDBHelper
import com.obvobex.info.androidtracker.logIn
import com.onesignal.OSNotification
import com.onesignal.OSNotificationOpenedResult
import com.onesignal.OSNotificationReceivedEvent
import com.onesignal.OneSignal
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Pushes handed to the handlers TrackerApp registered with OneSignal, as its servers would deliver them. */
class PushHandlersTest : AppTest() {

    private fun notification(data: String?): OSNotification {
        // The constructor is not public, so it is made accessible first; with null data the
        // notification carries no additional data at all.
        val n = OSNotification::class.java.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
        if (data != null) OSNotification::class.java.getDeclaredMethod("setAdditionalData", JSONObject::class.java)
            .apply { isAccessible = true }.invoke(n, JSONObject(data))
        return n
    }

    /**
     * Reads a static field of OneSignal by its name, which is where the registered handler is
     * kept.
     */
    private fun handler(name: String): Any = OneSignal::class.java.getDeclaredField(name).apply { isAccessible = true }.get(null)

    /**
     * Everything posted through the NotificationManager, as recorded by Robolectric's shadow.
     */
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    private fun receive(data: String?) {
        // The first declared constructor is called with null followed by the notification; no
        // other fields of the event are set.
        val event = OSNotificationReceivedEvent::class.java.declaredConstructors.first()
            .apply { isAccessible = true }.newInstance(null, notification(data)) as OSNotificationReceivedEvent
        (handler("notificationWillShowInForegroundHandler") as OneSignal.OSNotificationWillShowInForegroundHandler)
            .notificationWillShowInForeground(event)
    }

    @Test
    fun schedulePushReplacesTheTrackingSchedule() {
        // The days key "1,2,3,4,5" holds one time range; the assertion below expects it to come
        // back as five separate day keys.
        receive("""{"interval": 2, "schedule": {"timeZoneId": "Europe/Madrid",
            "timeRanges": {"1,2,3,4,5": {"startTime": "08:00", "endTime": "17:30"}}}}""")
        val schedule = app.getTrackingSchedule()
        assertEquals(2f, schedule.interval)
        assertEquals("Europe/Madrid", schedule.timezone.id)
        assertEquals(listOf(1, 2, 3, 4, 5), schedule.timeRangesByDay.keys.sorted())
    }

    @Test
    fun chatPushIsStoredInChatDbAndBroadcast() {
        // A payload with message_id is treated as chat: it becomes one row in the chat database
        // and a CHAT_MESSAGE broadcast.
        receive("""{"message_id": 41, "user_id": 2, "message_text": "Come back to the depot", "timestamp": 1700000000}""")
        val stored = ChatDBHelper.getInstance(app).allChats.single()
        assertEquals(41L, stored.serverId)
        assertEquals("Come back to the depot", stored.message)
        assertTrue(shadowOf(app).broadcastIntents.any { it.action == TrackerApp.CHAT_MESSAGE })
    }

    @Test
    fun openedChatPushOpensSplashWithTheMessage() {
        (handler("notificationOpenedHandler") as OneSignal.OSNotificationOpenedHandler)
            .notificationOpened(OSNotificationOpenedResult(notification("""{"message_id": 42, "message_text": "Hi"}"""), null))
        // The opened handler starts SplashActivity, and the extra tells it that the start came
        // from a notification.
        val opened = nextActivity()
        assertEquals(SplashActivity::class.java.name, opened.component?.className)
        assertTrue(opened.getBooleanExtra(TrackerApp.FROM_NOTIFICATION, false))
    }

    @Test
    fun pushWithOtherDataRefreshesTheRouteOnTheMainScreen() {
        logIn()
        val main = Robolectric.buildActivity(TrackerActivity::class.java).setup().get()
        val title = main.findViewById<TextView>(R.id.txtRouteTitle)
        waitFor { title.text.takeIf { it == "Morning round" } }
        // The route is renamed on the fake server only after the first load, so the new title can
        // only come from a refresh caused by the push.
        server.rows("vehicle_routes").asJsonArray[0].asJsonObject["route"].asJsonObject.addProperty("name", "Evening round")
        receive("""{"route_id": 10}""")
        waitFor { title.text.takeIf { it == "Evening round" } }
        assertEquals(main.getString(R.string.route_changed),
            (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<TextView>(android.R.id.message)!!.text)
        // With the main screen open, the change shows as an in-app dialog and no system
        // notification is posted.
        assertTrue(notifications.isEmpty())
    }

    @Test
    fun pushWithoutDataBroadcastsAndPostsRouteChangedWhichOpensTheMainScreen() {
        // With no data at all, the push goes the other way: a broadcast plus a posted
        // notification.
        receive(null)
        assertTrue(shadowOf(app).broadcastIntents.any { it.action == TrackerApp.ROUTE_NOTIFICATION_ACTION })
        val posted = notifications.single()
        // "android.title" is the key under which a notification's extras keep its title.
        assertEquals(app.getString(R.string.route_change_title), posted.extras.getString("android.title"))
        assertEquals(TrackerActivity::class.java.name, shadowOf(posted.contentIntent).savedIntent.component?.className)
    }
}
