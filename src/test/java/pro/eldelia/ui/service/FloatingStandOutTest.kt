/*
 * Robolectric tests of the floating StandOut window service. show asks StandOutWindow for window 0
 * and takes the start intent it queued. It then drives the service's onCreate and onStartCommand
 * by hand, idles the looper, and returns the controller with the one Window found among the views
 * the shadow window manager holds. bindsOnSessionChange counts the service starts that one change
 * of MediaControllerObject triggers, which shows whether a closed window still follows the
 * session. The tests cover the media buttons, closing, dragging to the screen edge, and the camera
 * both missing and present.
 */
package pro.eldelia.ui.service

import android.Manifest
import android.content.Context
import android.content.Intent
import android.hardware.Camera
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageButton
import com.google.android.material.floatingactionbutton.FloatingActionButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowWindowManagerImpl
import pro.eldelia.R
import pro.eldelia.TestSession
import pro.eldelia.utils.MediaControllerObject
import wei.mark.standout.StandOutWindow
import wei.mark.standout.ui.Window
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class FloatingStandOutTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun show(): Pair<ServiceController<FloatingStandOut>, Window> {
        StandOutWindow.show(app, FloatingStandOut::class.java, 0)
        // StandOutWindow.show only starts a service; Robolectric records the start instead of
        // creating the service.
        val intent = shadowOf(app).nextStartedService
        // As on a device: the start command arrives before anything that onCreate posts.
        val controller = Robolectric.buildService(FloatingStandOut::class.java, intent)
        controller.get().onCreate()
        controller.get().onStartCommand(intent, 0, 1)
        shadowOf(app.mainLooper).idle()
        val windowManager = app.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        // single fails the test unless exactly one Window was attached.
        val window = Shadow.extract<ShadowWindowManagerImpl>(windowManager).views.filterIsInstance<Window>().single()
        return controller to window
    }

    /** Each change of the active session rebinds every window and screen that still follows it. */
    private fun bindsOnSessionChange(session: TestSession): Int {
        // Clearing first makes the count hold only the starts caused by this change.
        shadowOf(app).clearStartedServices()
        MediaControllerObject.value = session.controller
        return shadowOf(app).allStartedServices.size
    }

    @Test
    fun windowShowsControlsThatReachTheSessionAndCloses() {
        // As on a device, unbinding does not call onServiceDisconnected.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false)
        val session = TestSession()
        val (controller, window) = show()
        window.findViewById<FloatingActionButton>(R.id.standout_next_fab).performClick()
        window.findViewById<FloatingActionButton>(R.id.standout_previous_fab).performClick()
        window.findViewById<FloatingActionButton>(R.id.standout_play_fab).performClick()
        assertEquals(listOf("next", "previous", "pause"), session.calls)
        // isRuning is static, so it outlives the instance; it is checked again after destroy.
        assertTrue(FloatingStandOut.isRuning)

        // Counted while the window is open, as the baseline for the check after closing.
        val bindsWhileOpen = bindsOnSessionChange(session)
        window.findViewById<AppCompatImageButton>(R.id.close_imagebutton_standout).performClick()
        // The close button makes the service stop itself. Robolectric only records stopSelf, so
        // destroy is then run by hand.
        assertTrue(shadowOf(controller.get()).isStoppedBySelf)
        controller.destroy()
        val windowManager = app.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        assertTrue(Shadow.extract<ShadowWindowManagerImpl>(windowManager).views.none { it is Window })
        assertFalse(FloatingStandOut.isRuning)
        assertTrue(shadowOf(app).boundServiceConnections.isEmpty())
        // A later change of the active session no longer rebinds the closed window.
        assertEquals(bindsWhileOpen - 1, bindsOnSessionChange(session))
    }

    @Test
    fun dragMovesTheWindowAndTheScreenEdgeHidesIt() {
        TestSession()
        val (_, window) = show()
        val params = window.layoutParams as StandOutWindow.StandOutLayoutParams
        val down = SystemClock.uptimeMillis()
        fun touch(action: Int, x: Float) =
            window.dispatchTouchEvent(MotionEvent.obtain(down, down, action, x, 100f, 0))
        val startX = params.x
        touch(MotionEvent.ACTION_DOWN, 100f)
        touch(MotionEvent.ACTION_MOVE, 0f)
        // Moving from x 100 to 0 shifts the window 100 px left, to startX - 100.
        assertEquals(startX - 100, params.x)
        touch(MotionEvent.ACTION_MOVE, -5000f)
        // A move to -5000 would put it at startX - 5100, but the window stops at 0, the left edge.
        assertEquals(0, params.x)
        // After a second at the edge, the window shrinks to its hidden logo.
        shadowOf(app.mainLooper).idleFor(Duration.ofSeconds(1))
        assertEquals(View.GONE, window.findViewById<View>(R.id.standout_main_constraint).visibility)
        assertEquals(View.VISIBLE, window.findViewById<View>(R.id.stand_out_hidden_logo).visibility)
    }

    @Test
    fun withoutCameraTheTitleSaysSo() {
        TestSession()
        val (_, window) = show()
        // No camera permission or camera is set up in this test, so the title shows the camera
        // error text.
        assertEquals(app.getString(R.string.cannot_connect_to_camera),
            window.findViewById<TextView>(R.id.stand_out_title).text)
    }

    @Test
    fun withCameraTheWindowKeepsItsTitleAndClosingReleasesTheCamera() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // Registers camera 0 so that the shadow camera has a device to open.
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo())
        TestSession()
        val (controller, window) = show()
        assertEquals(app.getString(R.string.app_name), window.findViewById<TextView>(R.id.stand_out_title).text)
        // openCV and camera are private fields read by reflection; renaming either one breaks this
        // test.
        val openCV = FloatingStandOut::class.java.getDeclaredField("openCV").apply { isAccessible = true }.get(controller.get())
        val camera = openCV.javaClass.getDeclaredField("camera").apply { isAccessible = true }.get(openCV) as Camera
        assertTrue(shadowOf(camera).isPreviewing)
        window.findViewById<AppCompatImageButton>(R.id.close_imagebutton_standout).performClick()
        controller.destroy()
        assertFalse(shadowOf(camera).isPreviewing)
        assertTrue(shadowOf(camera).isReleased)
    }
}
