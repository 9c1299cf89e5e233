/*
 * Robolectric tests that feed DriveActivity's gesture pad synthetic touch streams and check what
 * each gesture does under the settings written before the activity starts. startPad writes the pro
 * flag, builds the activity and returns the pad. touch, drag and tap build their events on one
 * shared clock, time, which each helper moves forward so that gestures never overlap. The results
 * are read from the names TestSession records, from the next started intent, from AudioManager
 * state and from view visibility.
 */
package pro.eldelia.ui.main.drive

import android.content.Context
import android.media.AudioManager
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.google.android.gms.ads.AdView
import com.mivozo.verticalslider.VerticalSlider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pro.eldelia.R
import pro.eldelia.TestSession
import pro.eldelia.appPreferences
import pro.eldelia.installApp
import pro.eldelia.settings
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class GesturePadTest {
    private lateinit var activity: DriveActivity
    /**
     * Event clock for every helper. It only grows, and within one gesture each event keeps the
     * down's time as its down time.
     */
    private var time = SystemClock.uptimeMillis()

    private fun startPad(pro: Boolean = true): GestureLayout {
        // Committed synchronously before the activity is built, so setup already sees the pro
        // flag.
        settings().edit().putBoolean("pro", pro).commit()
        activity = Robolectric.buildActivity(DriveActivity::class.java).setup().get()
        shadowOf(activity.mainLooper).idle()
        return activity.findViewById(R.id.gesture_detector)
    }

    private fun touch(view: View, action: Int, x: Float, y: Float, downTime: Long) {
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, time, action, x, y, 0))
    }

    private fun drag(view: View, dx: Float, dy: Float, release: Boolean = true) {
        val down = time
        touch(view, MotionEvent.ACTION_DOWN, 150f, 150f, down)
        // Four moves split the distance evenly: for dx 200 the x positions are 200, 250, 300 and
        // 350, ending at 150 + dx.
        for (step in 1..4) {
            time += 10
            touch(view, MotionEvent.ACTION_MOVE, 150f + dx * step / 4, 150f + dy * step / 4, down)
        }
        if (release) {
            time += 10
            touch(view, MotionEvent.ACTION_UP, 150f + dx, 150f + dy, down)
        }
        // The clock and the looper both move on a second, so delayed work the gesture posted runs
        // now and the next gesture starts well apart from this one.
        time += 1000
        shadowOf(activity.mainLooper).idleFor(Duration.ofMillis(1000))
    }

    private fun tap(view: View) {
        touch(view, MotionEvent.ACTION_DOWN, 100f, 100f, time)
        time += 50
        touch(view, MotionEvent.ACTION_UP, 100f, 100f, time - 50)
    }

    @Test
    fun swipesAndTapsDoTheirSetActions() {
        installApp("com.example.maps")
        settings().edit().putString("swipe_right", "next").putString("swipe_left", "openApp")
            .putString("swipe_up", "play").putString("swipe_down", "previous")
            .putString("single_tap", "next").putString("double_tap", "previous").commit()
        // The left swipe is set to openApp, and the app it opens is read from this key.
        appPreferences().edit().putString("shortcut_swipe_left", "com.example.maps").commit()
        val session = TestSession()
        val pad = startPad()
        drag(pad, 200f, 0f)
        drag(pad, 0f, 200f)
        drag(pad, 0f, -200f)
        drag(pad, -200f, 0f)
        assertEquals("com.example.maps", shadowOf(activity).nextStartedActivity.`package`)
        tap(pad)
        // Waiting a second lets the lone tap settle as a single tap before the next pair.
        time += 1000
        shadowOf(activity.mainLooper).idleFor(Duration.ofMillis(1000))
        tap(pad)
        // Only 100 ms apart, so these two taps count as one double tap.
        time += 100
        tap(pad)
        shadowOf(activity.mainLooper).idleFor(Duration.ofMillis(1000))
        // Traced in order: right gives next, down gives previous, up (set to play) gives pause,
        // and left records nothing. The single tap then gives next and the double tap gives
        // previous.
        assertEquals(listOf("next", "previous", "pause", "next", "previous"), session.calls)
    }

    @Test
    fun whileRingingGesturesDoTheirCallActions() {
        settings().edit().putString("call_swipe_up", "acceptSpeaker").putString("call_swipe_down", "silent").commit()
        TestSession()
        val pad = startPad()
        val audio = activity.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Ringtone mode is set after start, so the pad picks the call_ settings at the time of the
        // gesture.
        audio.mode = AudioManager.MODE_RINGTONE
        drag(pad, 0f, -200f)
        assertTrue(audio.isSpeakerphoneOn)
        drag(pad, 0f, 200f)
        assertTrue(audio.isStreamMute(AudioManager.STREAM_RING))
    }

    @Test
    fun continuousSwipeSetsTheMusicVolume() {
        settings().edit().putBoolean("continuous_swipe_volume", true).putString("swipe_right", "next").commit()
        val session = TestSession()
        val pad = startPad()
        val audio = activity.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0)
        val slider = activity.findViewById<VerticalSlider>(R.id.verticalSlider)
        // The finger stays down so the slider can be checked mid-drag; the next drag then starts
        // with a fresh down.
        drag(pad, 80f, 0f, release = false)
        // Worked numbers: 80 px to the right lifts the volume from 5 to 8; below, 50 px to the
        // left brings 8 to 6.
        assertEquals(8, audio.getStreamVolume(AudioManager.STREAM_MUSIC))
        assertEquals(View.VISIBLE, slider.visibility)
        drag(pad, -50f, 0f)
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC))
        assertEquals(View.INVISIBLE, slider.visibility)
        // With continuous volume on, the right swipe does not also run its next action.
        assertEquals(emptyList<String>(), session.calls)
    }

    @Test
    fun withoutProTheBannerShowsInsteadOfThePad() {
        TestSession()
        val pad = startPad(pro = false)
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.gesture_pad_fragment) as GesturePadFragment
        // The fragment and the activity share one purchase view model, so its pro value drives
        // both.
        assertSame(activity.purchaseViewModel, fragment.purchaseViewModel)
        assertEquals(View.GONE, pad.visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.gesture_ad_include).visibility)
        val container = activity.findViewById<android.view.ViewGroup>(R.id.ad_view_container)
        assertTrue(container.getChildAt(0) is AdView)

        // LiveData setValue on the main thread reaches active observers at once, so visibility can
        // be checked on the next line.
        fragment.purchaseViewModel._isProLiveData.value = true
        assertEquals(View.VISIBLE, pad.visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.gesture_ad_include).visibility)
        fragment.purchaseViewModel._isProLiveData.value = false
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.gesture_ad_include).visibility)
        // Showing the ad again keeps one child, so the banner is not added a second time.
        assertEquals(1, container.childCount)
    }
}
