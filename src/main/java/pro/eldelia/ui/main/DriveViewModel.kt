/*
 * Mirrors an Android media session into LiveData for the drive screen and forwards playback
 * commands to a music controller. initiateMediaController attaches one shared callback to the
 * adapter's MediaController and seeds both streams with the current state. The callback then posts
 * each later change, and onCleared detaches it.
 */
package pro.eldelia.ui.main

import android.content.SharedPreferences
import android.media.MediaMetadata
import android.media.session.MediaController
import android.media.session.PlaybackState

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModel

import pro.eldelia.api_adapter.MainActionAdapter
import pro.eldelia.ui.main.drive.state.DriveStateEvent

class DriveViewModel(sharedPreferences: SharedPreferences) : ViewModel() {

    var mainActionAdapter: MainActionAdapter? = null

    val _songMetdata = MediatorLiveData<MediaMetadata>()
    val _playbackState = MediatorLiveData<PlaybackState>()
    val songMetdata: LiveData<MediaMetadata> = _songMetdata
    val playbackState: LiveData<PlaybackState> = _playbackState

    /**
     * postValue lets the session callback run on any thread, and LiveData delivers on the main
     * thread. If several posts arrive before dispatch, observers only see the latest one.
     */
    val mediaControllerCallback = object : MediaController.Callback() {
        override fun onMetadataChanged(metadata: MediaMetadata?) {
            super.onMetadataChanged(metadata)
            _songMetdata.postValue(metadata)
        }

        override fun onPlaybackStateChanged(state: PlaybackState?) {
            super.onPlaybackStateChanged(state)
            _playbackState.postValue(state)
        }
    }

    /**
     * The old controller is detached first, so repeated calls never leave the callback firing on
     * an earlier session.
     */
    fun initiateMediaController(mMainActionAdapter: MainActionAdapter){
        this.mainActionAdapter?.mediaController?.unregisterCallback(mediaControllerCallback)
        this.mainActionAdapter = mMainActionAdapter
        mMainActionAdapter.mediaController?.registerCallback(mediaControllerCallback)
        // Callbacks fire only on change, so current values are posted now. A missing controller
        // posts null.
        _playbackState.postValue(mainActionAdapter?.mediaController?.playbackState)
        _songMetdata.postValue(mainActionAdapter?.mediaController?.metadata)
    }

    override fun onCleared() {
        mainActionAdapter?.mediaController?.unregisterCallback(mediaControllerCallback)
    }

    /**
     * Any other event type is ignored, and a null adapter or musicController turns each command
     * into a no-op.
     */
    fun newStateEvent(stateEvent: DriveStateEvent) {
        if (stateEvent is DriveStateEvent.NextSong) {
            mainActionAdapter?.musicController?.nextSong()
        } else if (stateEvent is DriveStateEvent.PreviousSong) {
            mainActionAdapter?.musicController?.previousSong()
        } else if (stateEvent is DriveStateEvent.PlayPause) {
            mainActionAdapter?.musicController?.playPauseSong()
        }
    }
}
