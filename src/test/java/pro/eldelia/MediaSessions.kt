package pro.eldelia

import android.content.Context
import android.media.MediaMetadata
import android.media.session.ISessionController
import android.media.session.MediaController
import android.media.session.MediaSession
import android.media.session.MediaSessionManager
import android.media.session.PlaybackState
import android.os.Binder
import android.os.Process
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Proxy

/**
 * An active media session for tests: its controller is registered with the MediaSessionManager,
 * and each transport control that reaches it is recorded by name ("next", "previous", "play",
 * "pause").
 */
class TestSession(state: Int = PlaybackState.STATE_PLAYING) {
    private val TRANSPORT = setOf("next", "previous", "play", "pause")
    val calls = mutableListOf<String>()
    val controller: MediaController

    init {
        val app = RuntimeEnvironment.getApplication()
        val binder = Binder()
        val sessionBinder = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(ISessionController::class.java)) { _, method, _ ->
            if (method.name in TRANSPORT) calls.add(method.name)
            when (method.returnType) {
                ISessionController::class.java.getMethod("asBinder").returnType -> binder
                java.lang.Boolean.TYPE -> false
                Integer.TYPE -> 0
                java.lang.Long.TYPE -> 0L
                else -> null
            }
        } as ISessionController
        binder.attachInterface(sessionBinder, "android.media.session.ISessionController")
        controller = MediaController(app, MediaSession.Token(Process.myUid(), sessionBinder))
        shadowOf(controller).setPackageName("com.example.music")
        shadowOf(controller).setMetadata(MediaMetadata.Builder()
            .putString(MediaMetadata.METADATA_KEY_TITLE, "Song")
            .putString(MediaMetadata.METADATA_KEY_ARTIST, "Singer").build())
        shadowOf(controller).setPlaybackState(PlaybackState.Builder().setState(state, 0, 1f).build())
        val manager = app.getSystemService(Context.MEDIA_SESSION_SERVICE) as MediaSessionManager
        shadowOf(manager).addController(controller)
    }
}
