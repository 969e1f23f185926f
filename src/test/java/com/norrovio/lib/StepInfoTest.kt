package com.norrovio.lib

import com.norrovio.app
import com.norrovio.appWithSettings
import com.norrovio.lib.helper.PreferencesGateway
import com.norrovio.model.Event.EventType
import com.norrovio.resetLibrary
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StepInfoTest {
    @Before fun reset() = resetLibrary()

    @Test fun eachStartTakesTheNextStepAndThePreviousModule() {
        val gateway = PreferencesGateway(app)
        val config = AmAppConfig(app)
        val steps = listOf("home", "cart", "pay").map {
            gateway.getAndUpdateStepInfo(it, EventType.START, config).let { s -> s.step to s.previousModuleId }
        }
        // Steps count from 1, and the first START has an empty previous module.
        assertEquals(listOf(1 to "", 2 to "home", 3 to "cart"), steps)
    }

    @Test fun pathRestartsAfterThePathValidTime() {
        // A path valid time of 0 lets the path expire after any pause.
        val context = appWithSettings("norrovio_path_valid_time" to "0")
        val gateway = PreferencesGateway(context)
        gateway.getAndUpdateStepInfo("home", EventType.START, AmAppConfig(context))
        gateway.touchLastActivityTime()
        // Makes the gap since the last activity nonzero, so the path restarts.
        Thread.sleep(5)
        val info = gateway.getAndUpdateStepInfo("cart", EventType.START, AmAppConfig(context))
        assertEquals(1 to "", info.step to info.previousModuleId)
    }
}
