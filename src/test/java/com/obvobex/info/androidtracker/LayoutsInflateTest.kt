package com.obvobex.info.androidtracker

import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class LayoutsInflateTest {

    // Layouts naming a view class of the project that is not in the build yet: inflated as soon as it is.
    private val needs = mapOf(
        "panic_dialog" to "com.obvobex.info.androidtracker.circle_progress.CircleProgressBar",
        "activity_signature" to "info.obvobex.formslib.signatureView.SignatureView",
    ) + listOf("activity_check_in_profile", "activity_custom_event_profile", "route_poi_visited_profile_layout",
        "activity_main_routes", "activity_poi").associateWith { "info.obvobex.mapskit.view.CommonMapView" }

    // Its <fragment> (Google's SupportMapFragment) needs a FragmentActivity and the Maps SDK: not for a bare inflater.
    private val notHere = setOf("activity_new_poi")

    @Test
    fun everyAppLayoutInflatesWithTheAppTheme() {
        val context = ContextThemeWrapper(ApplicationProvider.getApplicationContext(), R.style.AppTheme)
        val inflater = LayoutInflater.from(context)
        val failures = File("src/main/res/layout").list()!!.map { it.removeSuffix(".xml") }.sorted()
            .filter { it !in notHere && needs[it]?.let { cls -> runCatching { Class.forName(cls) }.isSuccess } != false }
            .mapNotNull { name ->
                val id = R.layout::class.java.getField(name).getInt(null)
                runCatching { inflater.inflate(id, FrameLayout(context), true) }.exceptionOrNull()?.let { "$name: $it" }
            }
        assertEquals(emptyList<String>(), failures)
    }
}
