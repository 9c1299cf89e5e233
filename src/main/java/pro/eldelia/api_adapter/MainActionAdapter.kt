package pro.eldelia.api_adapter

import android.content.Context
import android.media.AudioManager
import android.media.session.MediaController
import android.util.Log

import androidx.preference.PreferenceManager

import pro.eldelia.ui.main.drive.WaveDirection
import pro.handy.Utili.MusicController

/**
 * Everything a gesture can act on for one media session: music, volume and calls.
 */
class MainActionAdapter(val context: Context, val mediaController: MediaController?) {
    val TAG = "MainActionAdapter"
    val musicController = MusicController(context, mediaController)
    val volumeController = VolumeController(context)
    val callController = CallController(context)

    /**
     * Does the action set for the wave in the music settings, or in the call settings ("call_"
     * before the wave's key) while the phone rings or is in a call. A first-time wave is skipped.
     */
    fun initiateWaveAction(waveDirection: WaveDirection, isFirstTime: Boolean) {
        if (isFirstTime || waveDirection !is WaveDirection.RightWave) {
            return
        }
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        val key = when (volumeController.audioManager.mode) {
            AudioManager.MODE_NORMAL -> waveDirection.actionTypePrefix
            AudioManager.MODE_IN_CALL, AudioManager.MODE_RINGTONE -> "call_" + waveDirection.actionTypePrefix
            else -> return
        }
        val action = preferences.getString(key, "not")
        Log.d(TAG, "initiateWaveAction: $key -> $action")
        when (action) {
            "volumeUp" -> volumeController.audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, 0)
            "volumeDown" -> volumeController.audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, 0)
            "accept", "silent", "acceptSpeaker", "decline" -> callController.getCallAction(action)
            "previous" -> musicController.previousSong()
            "next" -> musicController.nextSong()
            "play" -> musicController.playPauseSong()
        }
    }
}
