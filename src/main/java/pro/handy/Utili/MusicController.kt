package pro.handy.Utili

import android.content.Context
import android.content.SharedPreferences
import android.media.session.MediaController
import android.media.session.PlaybackState
import android.util.Log

import android.preference.PreferenceManager

/**
 * mediaController may be null, and every control method then does nothing.
 */
class MusicController(context: Context, val mediaController: MediaController?) {
    val TAG = "MusicController"

    //sharedPreferences is used to access the default shared preferences of the context
    var sharedPreferences: SharedPreferences =
        context.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(context), Context.MODE_PRIVATE)


    fun nextSong(){
        //if mediaController is not null and transportControls is not null
        mediaController?.transportControls?.let {
            //skipToNext
            it.skipToNext()
        }
    }

    fun previousSong(){
        //if mediaController is not null and transportControls is not null
        mediaController?.transportControls?.let {
            //skipToPrevious
            it.skipToPrevious()
        }
    }

    //This function is used to play or pause the song
    fun playPauseSong(){
        // Any state other than STATE_PLAYING, such as paused, buffering or stopped, sends play.
        // The run branch fires only when mediaController or playbackState is null, because pause()
        // and play() return Unit and let never yields null. With no playback state it sends play,
        // and with no controller it does nothing.
        Log.d(TAG,"playPauseSong Music playing: ${mediaController?.packageName} + $mediaController")
        //if mediaController is not null and playbackState is not null
        mediaController?.playbackState?.let {
            //if song is playing
            if (it.state == PlaybackState.STATE_PLAYING) {
                //pause the song
                mediaController.transportControls.pause()
            }
            else{
                //play the song
                mediaController.transportControls.play()
            }
        }?: run{
            //play the song
            mediaController?.transportControls?.play()
        }
    }

}
