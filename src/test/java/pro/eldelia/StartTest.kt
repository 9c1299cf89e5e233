/*
 * Robolectric tests of app start-up. A first run of HomeActivity must start IntroActivity and
 * finish itself, with the Hilt-generated application component in place. The theme setting must
 * map each value to AppCompat's default night mode.
 */
package pro.eldelia

import androidx.appcompat.app.AppCompatDelegate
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
        // isFirstRun is not written in this test, so HomeActivity is expected to take the
        // first-run path.
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(IntroActivity::class.java.name, next.component?.className)
        assertTrue(activity.isFinishing)
        assertTrue((app as Application).generatedComponent() is DaggerApplication_HiltComponents_ApplicationC)
    }

    @Test
    fun themeSettingSetsTheNightMode() {
        // isFirstRun goes to the app's own preference file, not the settings, before any launch.
        appPreferences().edit().putBoolean("isFirstRun", false).commit()
        for ((theme, mode) in listOf("light" to AppCompatDelegate.MODE_NIGHT_NO,
            "dark" to AppCompatDelegate.MODE_NIGHT_YES, "default" to AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)) {
            // Each theme is committed before a fresh HomeActivity is set up, and the night mode is
            // read right after, so each pair is checked on its own launch.
            settings().edit().putString("theme_pref", theme).commit()
            Robolectric.buildActivity(HomeActivity::class.java).setup()
            assertEquals(mode, AppCompatDelegate.getDefaultNightMode())
        }
    }
}
