package pro.eldelia

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pro.eldelia.ui.intro.IntroActivity
import pro.eldelia.ui.main.HomeActivity

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun firstRunOpensIntro() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is Application)
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(IntroActivity::class.java.name, next.component?.className)
        assertTrue(activity.isFinishing)
    }
}
