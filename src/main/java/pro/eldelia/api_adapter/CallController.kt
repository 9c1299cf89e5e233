package pro.eldelia.api_adapter

import android.annotation.SuppressLint
import android.content.Context
import android.media.AudioManager
import android.telecom.TelecomManager
import android.util.Log

/**
 * Answers, declines or silences the ringing call. Needs ANSWER_PHONE_CALLS; without it the action
 * is only logged.
 */
class CallController(context: Context) {
    val TAG = "CallController"
    val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    private val telecomManager = context.getSystemService(Context.TELECOM_SERVICE) as TelecomManager

    @SuppressLint("MissingPermission")
    fun getCallAction(action: String) {
        try {
            when (action) {
                "accept" -> telecomManager.acceptRingingCall()
                "acceptSpeaker" -> {
                    telecomManager.acceptRingingCall()
                    audioManager.isSpeakerphoneOn = true
                }
                "decline" -> telecomManager.endCall()
                // IncomingCallReceiver unmutes the ring stream when the phone goes idle.
                "silent" -> audioManager.setStreamMute(AudioManager.STREAM_RING, true)
            }
        } catch (e: SecurityException) {
            Log.e(TAG, "No permission for $action", e)
        }
    }
}
