/*
 * Robolectric tests of the two quick-settings tiles. Each click checks one missing requirement in
 * a fixed order and opens its settings screen. Only when all requirements are met does the drive
 * tile start DriveActivity, or the floating tile start FloatingStandOut. grant and
 * enableNotificationListener meet one requirement between clicks.
 */
package pro.eldelia.ui.service

import android.Manifest
import android.provider.Settings
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast
import pro.eldelia.R
import pro.eldelia.enableNotificationListener
import pro.eldelia.grant
import pro.eldelia.ui.main.drive.DriveActivity

@RunWith(RobolectricTestRunner::class)
class TileServicesTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun driveScreenNotShowing() {
        // isActivityShowing is static and survives between tests, so each test starts with it
        // false.
        DriveActivity.isActivityShowing = false
    }

    /**
     * nextStartedActivity removes the intent it returns, so each check reads the start made by the
     * latest click.
     */
    private fun openedAction() = shadowOf(app).nextStartedActivity.action

    @Test
    fun driveTileChecksCameraThenNotificationAccessThenOpensDriveMode() {
        val tile = Robolectric.buildService(DriveModeTileService::class.java).create().get()
        tile.onClick()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, openedAction())
        // The camera permission is missing, so a toast explains and the app details screen opens
        // to grant it.
        assertEquals(app.getString(R.string.camera_permission_text), ShadowToast.getTextOfLatestToast())
        grant(Manifest.permission.CAMERA)
        tile.onClick()
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, openedAction())
        enableNotificationListener()
        tile.onClick()
        assertEquals(DriveActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun floatingTileChecksDriveModeOverlayCameraAndNotificationAccess() {
        val tile = Robolectric.buildService(FloatingWindowTileService::class.java).create().get()
        DriveActivity.isActivityShowing = true
        tile.onClick()
        assertEquals(app.getString(R.string.drive_mode_is_on), ShadowToast.getTextOfLatestToast())
        // While drive mode shows, the tile only shows a toast and starts nothing.
        assertNull(shadowOf(app).nextStartedActivity)
        DriveActivity.isActivityShowing = false
        ShadowSettings.setCanDrawOverlays(false)
        tile.onClick()
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, openedAction())
        ShadowSettings.setCanDrawOverlays(true)
        tile.onClick()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, openedAction())
        grant(Manifest.permission.CAMERA)
        tile.onClick()
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, openedAction())
        enableNotificationListener()
        tile.onClick()
        val service = shadowOf(app).nextStartedService
        assertEquals(FloatingStandOut::class.java.name, service.component!!.className)
        // The started window id is 5555, unlike the id 0 that FloatingStandOutTest shows.
        assertEquals(5555, service.getIntExtra("id", -1))
    }
}
