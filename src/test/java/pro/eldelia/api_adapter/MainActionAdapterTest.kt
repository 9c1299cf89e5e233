/*
 * Checks that MainActionAdapter picks a wave's action from settings according to the audio mode.
 * In normal mode it uses the plain key, in MODE_IN_CALL the key with a "call_" prefix, and in
 * MODE_IN_COMMUNICATION the music volume is left alone. One adapter, session and AudioManager
 * carry state through the whole test, so each step starts from the volume the previous step left.
 */
package pro.eldelia.api_adapter

import android.content.Context
import android.media.AudioManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import pro.eldelia.TestSession
import pro.eldelia.settings
import pro.eldelia.ui.main.drive.WaveDirection

@RunWith(RobolectricTestRunner::class)
class MainActionAdapterTest {
    @Test
    fun aWaveDoesTheMusicOrCallActionForTheAudioMode() {
        val app = RuntimeEnvironment.getApplication()
        // commit() writes synchronously, so the adapter already sees these mappings on its first
        // wave.
        settings().edit().putString("upWave", "volumeDown").putString("leftWave", "previous")
            .putString("call_upWave", "silent").commit()
        val session = TestSession()
        val adapter = MainActionAdapter(app, session.controller)
        val audio = app.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0)

        // upWave maps to volumeDown, so the music volume goes from 5 to 4.
        adapter.initiateWaveAction(WaveDirection.RightWave("upWave"), false)
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC))
        // With the second argument true, the "previous" mapping reaches no call on the session.
        adapter.initiateWaveAction(WaveDirection.RightWave("leftWave"), true)
        assertEquals(emptyList<String>(), session.calls)

        audio.mode = AudioManager.MODE_IN_COMMUNICATION
        adapter.initiateWaveAction(WaveDirection.RightWave("upWave"), false)
        // In communication mode the same wave leaves the music volume at 4.
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC))

        audio.mode = AudioManager.MODE_IN_CALL
        adapter.initiateWaveAction(WaveDirection.RightWave("upWave"), false)
        assertTrue(audio.isStreamMute(AudioManager.STREAM_RING))
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC))
    }
}
