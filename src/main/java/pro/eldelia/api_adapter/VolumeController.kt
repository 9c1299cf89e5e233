package pro.eldelia.api_adapter

import android.content.Context
import android.media.AudioManager

/**
 * Holds the audio manager that volume actions step up and down.
 */
class VolumeController(context: Context) {
    val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
}
