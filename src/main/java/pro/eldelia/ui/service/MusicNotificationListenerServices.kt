/*
 * Runs as a notification listener so it may read the active media sessions, and feeds the first
 * active MediaController into the shared MediaControllerObject LiveData. onCreate must run before
 * addSessionStateChangeListener or getActiveMediaController, since both use the
 * mediaSessionManager set there. Screens that bind without the listener action receive RCBinder
 * and call getService to reach these methods, while the system's listener bind gets the framework
 * binder instead.
 */
package pro.eldelia.ui.service

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.media.session.MediaController
import android.media.session.MediaSessionManager
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.util.Log

import androidx.annotation.RequiresApi

import dagger.hilt.android.AndroidEntryPoint

import javax.inject.Inject

import pro.eldelia.utils.MediaControllerObject

@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
@AndroidEntryPoint
class MusicNotificationListenerServices : Hilt_MusicNotificationListenerServices() {
    /**
     * Fits the 23-character limit that older Android versions place on log tags.
     */
    private val TAG = "MusicNotificationListen"

    private val mBinder: RCBinder = RCBinder()

    @Inject
    lateinit var sharedPreferences: SharedPreferences


    lateinit var mediaSessionManager: MediaSessionManager

    private val activeSessionsChangedListener =
        object : MediaSessionManager.OnActiveSessionsChangedListener {
            // Each change posts the first controller, or null when the list is null or empty, so
            // observers also learn when sessions have gone.
            override fun onActiveSessionsChanged(controllers: MutableList<MediaController>?) {
                Log.d(TAG, "OnActiveSessionsChangedListener: new change ")
                val mediaController = controllers?.firstOrNull()
                MediaControllerObject.postValue(mediaController)
            }
        }

    inner class RCBinder : Binder() {
        fun getService(): MusicNotificationListenerServices = this@MusicNotificationListenerServices
    }

    fun addSessionStateChangeListener() {

        Log.d(TAG, "addSessionStateChangeListener")

        try {
            // Passing this component is what grants access; if it is not an enabled notification
            // listener the framework throws SecurityException, which is logged and leaves the
            // listener unregistered.
            mediaSessionManager.addOnActiveSessionsChangedListener(activeSessionsChangedListener, ComponentName(this,
                MusicNotificationListenerServices::class.java))
            Log.i(TAG, "Successfully added session change listener")
        } catch (e: SecurityException) {
            Log.e(TAG, "Failed to add session change listener")
        }
    }

    fun getActiveMediaController(): MediaController? {
        return try {
            val controllers = mediaSessionManager.getActiveSessions(
                ComponentName(this,
                MusicNotificationListenerServices::class.java))
            controllers.firstOrNull()
        } catch (e: SecurityException) {
            // Without listener access the caller gets null, the same as when no session is active.
            null
        }
    }

    /**
     * The system binds as a notification listener and gets the listener binder; the app's own
     * screens get the RCBinder.
     */
    override fun onBind(intent: Intent): IBinder? {
        val listenerBinder = super.onBind(intent)
        return if (intent.action == SERVICE_INTERFACE) listenerBinder else mBinder
    }

    override fun onCreate() {
        super.onCreate()
        Log.d(TAG, "onCreate")
        mediaSessionManager = getSystemService(Context.MEDIA_SESSION_SERVICE) as MediaSessionManager
    }

    override fun onDestroy() {
        super.onDestroy()
        mediaSessionManager.removeOnActiveSessionsChangedListener(activeSessionsChangedListener)
    }

    override fun onListenerConnected() {
        super.onListenerConnected()
        Log.d(TAG, "onListenerConnected")

    }


}
