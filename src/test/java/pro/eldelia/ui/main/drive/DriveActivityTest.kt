/*
 * Tests DriveActivity. It covers media buttons and song labels bound to the session, album-art
 * colouring, camera release on exit, a start before the listener connects, camera waves that fire
 * actions, and the interstitial request on every fifteenth gesture without pro. Tests create a
 * TestSession before starting the activity and read its calls list for the transport actions that
 * reached it. Wave tests push synthetic frames through the shadow camera's preview callback, and
 * the camera is fetched by reflection.
 */
package pro.eldelia.ui.main.drive

import android.Manifest
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.hardware.Camera
import android.media.AudioManager
import android.media.session.PlaybackState
import android.widget.ImageView
import android.widget.TextView
import androidx.palette.graphics.Palette
import androidx.palette.graphics.Target
import com.google.android.material.floatingactionbutton.FloatingActionButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCamera
import pro.eldelia.R
import pro.eldelia.TestSession
import pro.eldelia.grant
import pro.eldelia.settings
import pro.eldelia.utils.FirstTimeChecker

@RunWith(RobolectricTestRunner::class)
class DriveActivityTest {
    private fun start(): DriveActivity {
        val activity = Robolectric.buildActivity(DriveActivity::class.java).setup().get()
        shadowOf(activity.mainLooper).idle()
        return activity
    }

    @Test
    fun buttonsAndSongFollowTheActiveSession() {
        // A playing session, so the play button must send pause.
        val session = TestSession(PlaybackState.STATE_PLAYING)
        val activity = start()
        activity.findViewById<FloatingActionButton>(R.id.next_song_fab).performClick()
        activity.findViewById<FloatingActionButton>(R.id.previous_song_fab).performClick()
        activity.findViewById<FloatingActionButton>(R.id.play_fab).performClick()
        assertEquals(listOf("next", "previous", "pause"), session.calls)
        assertEquals("Song", activity.findViewById<TextView>(R.id.playing_songname_textView).text)
        assertEquals("Singer", activity.findViewById<TextView>(R.id.playing_singername_textview).text)
        val icon = activity.findViewById<FloatingActionButton>(R.id.play_fab).drawable
        assertEquals(R.drawable.ic_pause_white_48dp, shadowOf(icon).createdFromResId)

        // Delivers a paused state through the controller callback; after the idle the button shows
        // the play icon.
        shadowOf(session.controller).executeOnPlaybackStateChanged(
            PlaybackState.Builder().setState(PlaybackState.STATE_PAUSED, 0, 1f).build())
        shadowOf(activity.mainLooper).idle()
        val paused = activity.findViewById<FloatingActionButton>(R.id.play_fab).drawable
        assertEquals(R.drawable.ic_play_arrow_white_48dp, shadowOf(paused).createdFromResId)
    }

    @Test
    fun albumArtColoursTheControlsAndBlursTheBackdrop() {
        TestSession()
        val activity = start()
        val art = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888)
        val dark = Color.rgb(30, 20, 10)
        // A palette with a single dark swatch, generated for the DARK_VIBRANT target.
        val palette = Palette.Builder(listOf(Palette.Swatch(dark, 100))).addTarget(Target.DARK_VIBRANT).generate()
        activity.updateColor(palette, art)
        // The expected colour keeps the swatch's channel ratios with red raised from 30 to 200: 20
        // × 200/30 ≈ 133 and 10 × 200/30 ≈ 67. The icon tint stays the dark colour itself.
        val brightened = Color.rgb(200, 133, 67)
        val fab = activity.findViewById<FloatingActionButton>(R.id.play_fab)
        assertEquals(brightened, fab.backgroundTintList!!.defaultColor)
        assertEquals(dark, fab.imageTintList!!.defaultColor)
        assertEquals(brightened, activity.findViewById<TextView>(R.id.playing_songname_textView).currentTextColor)
        // The backdrop keeps the 40×20 size of the art.
        val backdrop = activity.findViewById<ImageView>(R.id.playing_song_imgaView).drawable as BitmapDrawable
        assertEquals(40, backdrop.bitmap.width)
        assertEquals(20, backdrop.bitmap.height)
    }

    /**
     * Builds a YUV 4:2:0 frame of width × height × 3/2 bytes, all 0 except a bright square (250)
     * of side width/6 in the luma plane at blockX, blockY, clipped to the frame. For 320×240 that
     * is 115,200 bytes and a 53-pixel square.
     */
    private fun frame(width: Int, height: Int, blockX: Int, blockY: Int): ByteArray {
        val frame = ByteArray(width * height * 3 / 2)
        val size = width / 6
        for (y in blockY until minOf(height, blockY + size)) for (x in blockX until minOf(width, blockX + size)) {
            frame[y * width + x] = 250.toByte()
        }
        return frame
    }

    /**
     * Reads DriveActivity's private openCV field and then its camera field by reflection; renaming
     * either breaks these tests with NoSuchFieldException.
     */
    private fun camera(activity: DriveActivity): Camera {
        val openCV = DriveActivity::class.java.getDeclaredField("openCV").apply { isAccessible = true }.get(activity)
        return openCV!!.javaClass.getDeclaredField("camera").apply { isAccessible = true }.get(openCV) as Camera
    }

    @Test
    fun leavingDriveModeReleasesTheCamera() {
        grant(Manifest.permission.CAMERA)
        // Registers one camera with default info so the activity can open and preview it.
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo())
        TestSession()
        val controller = Robolectric.buildActivity(DriveActivity::class.java).setup()
        val camera = camera(controller.get())
        assertTrue(shadowOf(camera).isPreviewing)
        // Pausing, stopping and destroying must stop the preview and release the camera.
        controller.pause().stop().destroy()
        assertFalse(shadowOf(camera).isPreviewing)
        assertTrue(shadowOf(camera).isReleased)
    }

    @Test
    fun beforeTheListenerConnectsGesturesAndPlayWithNoMusicAppDoNothing() {
        // checkActivities(true) makes starting an unresolvable activity throw, so any attempt to
        // open a music app fails the test.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        // Only create() runs, so the calls below happen before start or resume.
        val activity = Robolectric.buildActivity(DriveActivity::class.java).create().get()
        activity.onGestureLeft(null, 0)
        activity.newMainAdapterAction("next")
        activity.findViewById<FloatingActionButton>(R.id.play_fab).performClick()
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun wavesAcrossTheCameraDoTheirSetActions() {
        // These static flags are set to true so the first-wave skip applies here whatever earlier
        // tests left.
        FirstTimeChecker.isFirstTimeRight = true
        FirstTimeChecker.isFirstTimeUp = true
        grant(Manifest.permission.CAMERA)
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_FRONT })
        settings().edit().putString("rightWave", "next").putString("upWave", "volumeUp").commit()
        val session = TestSession()
        val activity = start()
        val camera = camera(activity)
        val size = camera.parameters.previewSize
        val (w, h) = size.width to size.height
        // A square held at the centre; four such frames must fire nothing.
        val still = frame(w, h, w / 2, h / 2)
        repeat(4) { shadowOf(camera).invokePreviewCallback(still) }
        assertEquals(emptyList<String>(), session.calls)

        // The first wave each way is skipped.
        repeat(2) {
            repeat(2) { shadowOf(camera).invokePreviewCallback(still) }
            // Moves the square left to right in sixths, then holds it at the right edge; two right
            // sweeps yield one "next".
            for (step in 0..5) shadowOf(camera).invokePreviewCallback(frame(w, h, step * w / 6, h / 2))
            shadowOf(camera).invokePreviewCallback(frame(w, h, 5 * w / 6, h / 2))
        }
        assertEquals(listOf("next"), session.calls)

        val audio = activity.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0)
        repeat(2) {
            repeat(2) { shadowOf(camera).invokePreviewCallback(still) }
            // The square moves from the bottom sixth to the top; the second upward sweep raises
            // music from 5 to 6 and adds no session call.
            for (step in 5 downTo 0) shadowOf(camera).invokePreviewCallback(frame(w, h, w / 2, step * h / 6))
            shadowOf(camera).invokePreviewCallback(frame(w, h, w / 2, 0))
        }
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC))
        assertEquals(listOf("next"), session.calls)
    }

    @Test
    fun everyFifteenthGestureAsksForTheInterstitialWithoutPro() {
        TestSession()
        val activity = start()
        // 14 gestures leave showAdLiveData unset, and the 15th sets it to true.
        repeat(14) { activity.onGestureLeft(null, 0) }
        shadowOf(activity.mainLooper).idle()
        assertNull(activity.purchaseViewModel.showAdLiveData.value)
        activity.onGestureLeft(null, 0)
        shadowOf(activity.mainLooper).idle()
        assertTrue(activity.purchaseViewModel.showAdLiveData.value!!)

        // With the pro flag stored, 30 gestures (two multiples of 15) still leave it unset.
        settings().edit().putBoolean("pro", true).commit()
        val proActivity = start()
        repeat(30) { proActivity.onGestureLeft(null, 0) }
        shadowOf(proActivity.mainLooper).idle()
        assertNull(proActivity.purchaseViewModel.showAdLiveData.value)
    }
}
