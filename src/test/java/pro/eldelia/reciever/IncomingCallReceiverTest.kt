/*
 * Drives IncomingCallReceiver by calling onReceive directly with phone-state broadcasts and checks
 * its two effects. On RINGING it starts FloatingStandOut, and on IDLE it unmutes the ring stream.
 * Both depend on the call_gesture_main_switch setting. The ringing path also depends on the
 * overlay permission and on DriveActivity not being shown.
 */
package pro.eldelia.reciever

import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.telephony.TelephonyManager
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings
import pro.eldelia.settings
import pro.eldelia.ui.main.drive.DriveActivity
import pro.eldelia.ui.service.FloatingStandOut

@RunWith(RobolectricTestRunner::class)
class IncomingCallReceiverTest {
    private val app = RuntimeEnvironment.getApplication()
    private val audio = app.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    /**
     * DriveActivity.isActivityShowing is static, so it is reset before each test; a value left
     * true by another test would stop the service from starting.
     */
    @Before
    fun driveScreenNotShowing() {
        DriveActivity.isActivityShowing = false
    }

    /**
     * Builds the intent the system would broadcast, with only the state extra set.
     */
    private fun phone(state: String) = IncomingCallReceiver().onReceive(app,
        Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state))

    @Test
    fun ringingShowsTheFloatingWindowAndIdleUnmutesTheRinger() {
        settings().edit().putBoolean("call_gesture_main_switch", true).commit()
        ShadowSettings.setCanDrawOverlays(true)
        phone(TelephonyManager.EXTRA_STATE_RINGING)
        val service = shadowOf(app).nextStartedService
        // 5555 is the id extra the receiver passes; HomeActivityTest starts the same service from
        // the floating card with id 0.
        assertEquals(FloatingStandOut::class.java.name, service.component!!.className)
        assertEquals(5555, service.getIntExtra("id", -1))

        DriveActivity.isActivityShowing = true
        phone(TelephonyManager.EXTRA_STATE_RINGING)
        // With the drive screen marked as showing, ringing starts no service.
        assertNull(shadowOf(app).nextStartedService)

        audio.setStreamMute(AudioManager.STREAM_RING, true)
        phone(TelephonyManager.EXTRA_STATE_IDLE)
        assertFalse(audio.isStreamMute(AudioManager.STREAM_RING))
    }

    @Test
    fun switchedOffItDoesNothing() {
        ShadowSettings.setCanDrawOverlays(true)
        phone(TelephonyManager.EXTRA_STATE_RINGING)
        assertNull(shadowOf(app).nextStartedService)
        audio.setStreamMute(AudioManager.STREAM_RING, true)
        phone(TelephonyManager.EXTRA_STATE_IDLE)
        assertTrue(audio.isStreamMute(AudioManager.STREAM_RING))
    }
}
