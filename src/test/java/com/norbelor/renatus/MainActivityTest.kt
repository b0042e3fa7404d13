package com.norbelor.renatus

import androidx.lifecycle.Lifecycle
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The app's start: the README's start command runs this class. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun launcherActivityStartsAndResumes() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val state = activity.lifecycle.currentState
        println("MainActivity is $state")
        assertEquals(Lifecycle.State.RESUMED, state)
    }
}
