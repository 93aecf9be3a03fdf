package com.obvobex.info.androidtracker

import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric

class SplashActivityTest : AppTest() {

    @Test
    fun unregisteredDeviceGoesToLoginWithRegistration() {
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        assertEquals(LoginWithRegistrationActivity::class.java.name, nextActivity().component?.className)
    }
}
