/*
 * Tests IntroActivity's three-page ViewPager2. It covers the page indicator, the permission page
 * that turns titles green and shows success cards when access is held, and the last page whose
 * finish button ends the first run. Each test opens the activity on a chosen page and idles the
 * looper before reading views, so work done when that page is shown has run.
 */
package pro.eldelia.ui.intro

import android.Manifest
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.viewpager2.widget.ViewPager2
import com.calmevel.viewpager2indicator.ViewPager2Indicator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pro.eldelia.R
import pro.eldelia.appPreferences
import pro.eldelia.enableNotificationListener
import pro.eldelia.grant
import pro.eldelia.ui.main.HomeActivity

@RunWith(RobolectricTestRunner::class)
class IntroActivityTest {
    @Before
    fun revealsNotShownYet() {
        // These flags are static and outlive a single activity, so they are set back to true
        // before each test and earlier tests leave no trace.
        IntroActivity.isFirstTimeCameraPhoneSuccess = true
        IntroActivity.isFirstTimeNotificationSuccess = true
    }

    /**
     * With smoothScroll false, setCurrentItem makes the page current at once rather than through
     * an animation.
     */
    private fun startOnPage(page: Int): IntroActivity {
        val activity = Robolectric.buildActivity(IntroActivity::class.java).setup().get()
        activity.findViewById<ViewPager2>(R.id.intro_viewpager).setCurrentItem(page, false)
        shadowOf(activity.mainLooper).idle()
        return activity
    }

    @Test
    fun threePagesAndTheIndicatorFollowsThePager() {
        val activity = startOnPage(0)
        val indicator = activity.findViewById<ViewPager2Indicator>(R.id.worm_dots_indicator)
        // The indicator counts 3 pages, and selectedPage follows the pager with no idle needed
        // after the switch to page 2.
        assertEquals(3, indicator.pageCount)
        assertEquals(0, indicator.selectedPage)
        activity.findViewById<ViewPager2>(R.id.intro_viewpager).setCurrentItem(2, false)
        assertEquals(2, indicator.selectedPage)
    }

    @Test
    fun permissionPageShowsGrantedAccessAndOpensTheSettingsScreens() {
        // Camera plus the three phone permissions, so the camera/phone card and the notification
        // card both count as granted.
        grant(Manifest.permission.CAMERA, Manifest.permission.CALL_PHONE,
            Manifest.permission.ANSWER_PHONE_CALLS, Manifest.permission.READ_PHONE_STATE)
        enableNotificationListener()
        val activity = startOnPage(1)
        val green = ContextCompat.getColor(activity, R.color.green_success)
        assertEquals(green, activity.findViewById<TextView>(R.id.camera_per_title).currentTextColor)
        assertEquals(green, activity.findViewById<TextView>(R.id.phone_per_title).currentTextColor)
        assertEquals(green, activity.findViewById<TextView>(R.id.notification_permission_title).currentTextColor)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.camera_phone_success).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.notification_permission_success_cardView).visibility)

        // Each button opens a system settings screen; nextStartedActivity consumes each intent, so
        // the second check reads the second start.
        activity.findViewById<View>(R.id.notification_permission_button).performClick()
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(activity).nextStartedActivity.action)
        activity.findViewById<View>(R.id.main_permission_button).performClick()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun permissionPageAsksForMissingAccess() {
        // Nothing is granted here, since each test starts with fresh permissions.
        val activity = startOnPage(1)
        val green = ContextCompat.getColor(activity, R.color.green_success)
        assertNotEquals(green, activity.findViewById<TextView>(R.id.camera_per_title).currentTextColor)
        assertNotEquals(green, activity.findViewById<TextView>(R.id.notification_permission_title).currentTextColor)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.camera_phone_success).visibility)
        // Showing the page without access makes a runtime permission request.
        assertTrue(shadowOf(activity).lastRequestedPermission.requestedPermissions.isNotEmpty())
    }

    @Test
    fun finishingStoresTheFirstRunAndOpensHome() {
        val activity = startOnPage(2)
        // Finishing writes isFirstRun false, opens HomeActivity and finishes the intro.
        activity.findViewById<View>(R.id.intro_finish).performClick()
        assertFalse(appPreferences().getBoolean("isFirstRun", true))
        assertEquals(HomeActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }
}
