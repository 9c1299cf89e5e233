/*
 * Robolectric tests of SettingsActivity. start passes the KeyFlag extra and idles the looper. The
 * tests check that flags 0, 1 and 2 open the music, calls and drive mode pages with their titles.
 * They also check that choosing openApp for the left swipe starts ChooseAppActivity with the
 * preference key that will hold the chosen app.
 */
package pro.eldelia.ui.main.preference

import android.content.Intent
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pro.eldelia.R
import pro.eldelia.ui.main.drive.ChooseAppActivity

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {
    private fun start(keyFlag: Int): SettingsActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), SettingsActivity::class.java).putExtra("KeyFlag", keyFlag)
        val activity = Robolectric.buildActivity(SettingsActivity::class.java, intent).setup().get()
        shadowOf(activity.mainLooper).idle()
        return activity
    }

    @Test
    fun eachKeyFlagOpensItsSettings() {
        for ((flag, title, type) in listOf(Triple(0, R.string.music, MusicPreferenceFragment::class.java),
            Triple(1, R.string.calls, CallPreferenceFragment::class.java),
            Triple(2, R.string.drive_mode, DrivePreferenceFragment::class.java))) {
            val activity = start(flag)
            assertEquals(activity.getString(title), activity.findViewById<TextView>(R.id.preference_title_textView).text)
            assertTrue(type.isInstance(activity.supportFragmentManager.findFragmentById(R.id.settings)))
        }
    }

    @Test
    fun openAppForAGestureOpensTheAppListWithItsShortcutKey() {
        val activity = start(2)
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.settings) as DrivePreferenceFragment
        // callChangeListener runs the list preference's change listener as a user's choice would;
        // true means the value is accepted.
        assertTrue(fragment.swipeLeftlistPreference!!.callChangeListener("openApp"))
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(ChooseAppActivity::class.java.name, intent.component!!.className)
        assertEquals(12, intent.flags)
        // This is the same key GesturePadTest stores the left-swipe app under.
        assertEquals("shortcut_swipe_left", intent.getStringExtra("preferenceName"))
    }
}
