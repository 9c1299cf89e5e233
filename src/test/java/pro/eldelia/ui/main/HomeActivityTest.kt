/*
 * Tests HomeActivity's entry points. These are the drive card's permission chain, the floating
 * card's overlay request, the settings buttons with their KeyFlag values, the defaults stored at
 * start, the bottom bar menu and the rating sheet. Every start uses setup() and idles the main
 * looper, and the click helper idles after each tap, so dialogs, toasts and started activities can
 * be read at once. Permission, overlay and listener state changes between clicks within one test,
 * so the order of steps matters.
 */
package pro.eldelia.ui.main

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import com.google.android.material.bottomappbar.BottomAppBar
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import pro.eldelia.R
import pro.eldelia.appPreferences
import pro.eldelia.clickInLatestDialog
import pro.eldelia.enableNotificationListener
import pro.eldelia.grant
import pro.eldelia.settings
import pro.eldelia.ui.main.drive.DriveActivity
import pro.eldelia.ui.main.preference.SettingsActivity
import pro.eldelia.ui.service.FloatingStandOut

@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun notFirstRun() {
        // The same flag the intro clears when finished, so the home screen is tested in its
        // after-intro state.
        appPreferences().edit().putBoolean("isFirstRun", false).commit()
        // FloatingStandOut.isRuning is static; it is reset so a value left by another test does
        // not affect the floating card.
        FloatingStandOut.isRuning = false
    }

    private fun start(): HomeActivity {
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        shadowOf(activity.mainLooper).idle()
        return activity
    }

    /**
     * Clicks a view, then runs the work that the click posted.
     */
    private fun Activity.click(id: Int) {
        findViewById<android.view.View>(id).performClick()
        shadowOf(mainLooper).idle()
    }

    @Test
    fun driveCardAsksForCameraThenNotificationAccessThenOpensDriveMode() {
        val activity = start()
        activity.click(R.id.to_drive_mode_material_card)
        // The first tap without camera access makes a plain runtime request and shows no dialog.
        assertTrue(shadowOf(activity).lastRequestedPermission.requestedPermissions.contains(Manifest.permission.CAMERA))
        assertNull(ShadowDialog.getLatestDialog())

        // With a rationale due, the tap shows a dialog whose enable button opens the app's details
        // settings screen.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true)
        activity.click(R.id.to_drive_mode_material_card)
        clickInLatestDialog(app.getString(R.string.alert_dialogue_enable))
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).nextStartedActivity.action)

        grant(Manifest.permission.CAMERA)
        activity.click(R.id.to_drive_mode_material_card)
        // Camera is granted but listener access is not, so the dialog now leads to the
        // notification listener settings.
        clickInLatestDialog(app.getString(R.string.alert_dialogue_enable))
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(activity).nextStartedActivity.action)

        enableNotificationListener()
        activity.click(R.id.to_drive_mode_material_card)
        // Only with both camera and listener access does the card open DriveActivity.
        assertEquals(DriveActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun floatingCardAsksForTheOverlayThenShowsTheWindow() {
        grant(Manifest.permission.CAMERA)
        enableNotificationListener()
        ShadowSettings.setCanDrawOverlays(false)
        val activity = start()
        // API 23 asks for the overlay too.
        val sdk = Build.VERSION.SDK_INT
        // SDK_INT is a static field; it is changed only around the click and restored in finally,
        // so later code and tests see the real level even if the click throws.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 23)
        try {
            activity.click(R.id.to_floating_mode_material_card)
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
        // Without overlay access no service starts; the dialog comes first.
        assertNull(shadowOf(app).nextStartedService)
        clickInLatestDialog(app.getString(R.string.alert_dialogue_enable))
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.intent.action)

        ShadowSettings.setCanDrawOverlays(true)
        // Granting overlay access and returning RESULT_OK for that request starts FloatingStandOut
        // with id 0.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null)
        val service = shadowOf(app).nextStartedService
        assertEquals(FloatingStandOut::class.java.name, service.component!!.className)
        assertEquals(0, service.getIntExtra("id", -1))
    }

    @Test
    fun settingsButtonsOpenTheirScreensAndCallsNeedPhonePermissions() {
        val activity = start()
        // Reads the next started activity, checks that it is SettingsActivity and returns its
        // KeyFlag extra, or -1 when absent.
        fun openedFlag() = shadowOf(activity).nextStartedActivity.let {
            assertEquals(SettingsActivity::class.java.name, it.component!!.className)
            it.getIntExtra("KeyFlag", -1)
        }
        activity.click(R.id.music_preference_button)
        assertEquals(0, openedFlag())
        activity.click(R.id.drive_preference_button)
        assertEquals(2, openedFlag())
        activity.click(R.id.call_preference_button)
        // Without the phone permissions the call button requests them; Activity.requestPermissions
        // shows up as a started activity with this action.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).nextStartedActivity.action)
        assertTrue(shadowOf(activity).lastRequestedPermission.requestedPermissions.contains(Manifest.permission.ANSWER_PHONE_CALLS))
        grant(Manifest.permission.CALL_PHONE, Manifest.permission.ANSWER_PHONE_CALLS)
        // After the grant, the same button opens the call settings with KeyFlag 1.
        activity.click(R.id.call_preference_button)
        assertEquals(1, openedFlag())
        activity.click(R.id.floating_preference_button)
        assertEquals(app.getString(R.string.coming_soon), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun startStoresTheMusicAndCallGestureDefaults() {
        start()
        // Starting writes gesture defaults: the call up wave maps to "accept", and a rightWave
        // entry exists.
        assertEquals("accept", settings().getString("call_upWave", null))
        assertTrue(settings().contains("rightWave"))
    }

    @Test
    fun menuOpensAboutAndFeedback() {
        val activity = start()
        val menu = activity.findViewById<BottomAppBar>(R.id.main_bottomAppBar).menu
        // performIdentifierAction runs the menu handler as a tap would.
        menu.performIdentifierAction(R.id.about_menu, 0)
        shadowOf(activity.mainLooper).idle()
        assertTrue(activity.supportFragmentManager.findFragmentByTag("ABOUT_FRAGMENT") is AboutFragment)
        assertTrue(ShadowDialog.getLatestDialog() is AlertDialog)

        menu.performIdentifierAction(R.id.feedback_menu, 0)
        val chooser = shadowOf(activity).nextStartedActivity
        // The feedback item starts a chooser whose wrapped intent is a mailto SENDTO.
        val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto", mail.data!!.scheme)
    }

    @Test
    fun ratingSheetWaitsForInstallDaysAndLaunches() {
        // The rating sheet's store, holding a launch counter and an install time in milliseconds
        // despite the "days" key.
        val rate = app.getSharedPreferences("rate_bottom_sheet_pref", Context.MODE_PRIVATE)
        val first = start()
        assertEquals(1, rate.getInt("pref_rate_cpt_launch_times", 0))
        assertTrue(rate.getLong("pref_rate_install_days", 0) > 0)
        assertNull(first.supportFragmentManager.findFragmentByTag("rateBottomSheet"))

        // Moves the install time back 4 days (345,600,000 ms). The second start, launch 2, still
        // shows no sheet, but the third one does, so both elapsed time and launch count gate it.
        rate.edit().putLong("pref_rate_install_days", System.currentTimeMillis() - 4L * 24 * 60 * 60 * 1000).commit()
        assertNull(start().supportFragmentManager.findFragmentByTag("rateBottomSheet"))
        assertNotNull(start().supportFragmentManager.findFragmentByTag("rateBottomSheet"))
    }
}
