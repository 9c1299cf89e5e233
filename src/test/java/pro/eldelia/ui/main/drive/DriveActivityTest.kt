package pro.eldelia.ui.main.drive

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.media.MediaMetadata
import android.media.session.MediaSession
import android.media.session.MediaSessionManager
import android.media.session.PlaybackState
import android.provider.Settings
import android.widget.TextView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pro.eldelia.R
import pro.eldelia.TestSession
import pro.eldelia.ui.service.MusicNotificationListenerServices

@RunWith(RobolectricTestRunner::class)
class DriveActivityTest {
    @Test
    fun buttonsReachTheActiveSession() {
        val app = RuntimeEnvironment.getApplication()
        val session = TestSession()
        val service = Robolectric.buildService(MusicNotificationListenerServices::class.java).create().get()
        val component = ComponentName(app, MusicNotificationListenerServices::class.java)
        shadowOf(app).setComponentNameAndServiceForBindService(component, service.onBind(Intent()))

        val activity = Robolectric.buildActivity(DriveActivity::class.java).setup().get()
        shadowOf(activity.mainLooper).idle()
        activity.findViewById<FloatingActionButton>(R.id.next_song_fab).performClick()
        activity.findViewById<FloatingActionButton>(R.id.previous_song_fab).performClick()
        activity.findViewById<FloatingActionButton>(R.id.play_fab).performClick()
        shadowOf(activity.mainLooper).idle()
        assertEquals(listOf("next", "previous", "pause"), session.calls)
        assertEquals("Song", activity.findViewById<TextView>(R.id.playing_songname_textView).text)
        assertEquals("Singer", activity.findViewById<TextView>(R.id.playing_singername_textview).text)
    }
}
