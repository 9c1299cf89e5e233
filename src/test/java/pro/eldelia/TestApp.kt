/*
 * Shared Robolectric helpers for the tests. TestSession fakes an active media session: a dynamic
 * proxy stands in for the session controller binder, records transport calls and returns default
 * values. The resulting MediaController is registered with the shadow MediaSessionManager, and the
 * app's notification listener service is made bindable. The other functions write the settings and
 * the app's preference file, enable the notification listener, grant permissions, install fake
 * launcher apps and click dialog buttons. Each acts on the one shared Robolectric application.
 */
package pro.eldelia

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.media.MediaMetadata
import android.media.session.ISessionController
import android.media.session.MediaController
import android.media.session.MediaSession
import android.media.session.MediaSessionManager
import android.media.session.PlaybackState
import android.os.Binder
import android.os.Process
import android.preference.PreferenceManager
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import org.robolectric.shadows.ShadowDialog
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Proxy
import pro.eldelia.ui.service.MusicNotificationListenerServices

/**
 * An active media session for tests: its controller is registered with the MediaSessionManager,
 * and each transport control that reaches it is recorded by name ("next", "previous", "play",
 * "pause").
 */
class TestSession(state: Int = PlaybackState.STATE_PLAYING) {
    /**
     * Only methods with these names are recorded; every other call on the proxy still answers but
     * leaves calls unchanged.
     */
    private val TRANSPORT = setOf("next", "previous", "play", "pause")
    /**
     * Filled in the order the calls arrive, with repeats kept, so a test can check both count and
     * order.
     */
    val calls = mutableListOf<String>()
    val controller: MediaController

    init {
        val app = RuntimeEnvironment.getApplication()
        val binder = Binder()
        // The handler answers by return type: the binder for asBinder's type, false or zero for
        // the primitives listed, and null for anything else.
        val sessionBinder = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(ISessionController::class.java)) { _, method, _ ->
            if (method.name in TRANSPORT) calls.add(method.name)
            when (method.returnType) {
                // Matched by type, so any method returning the same type as asBinder gets this one
                // binder.
                ISessionController::class.java.getMethod("asBinder").returnType -> binder
                java.lang.Boolean.TYPE -> false
                Integer.TYPE -> 0
                java.lang.Long.TYPE -> 0L
                else -> null
            }
        } as ISessionController
        // Attaching the proxy under the controller's interface descriptor makes a local interface
        // query on the binder return the proxy itself.
        binder.attachInterface(sessionBinder, "android.media.session.ISessionController")
        // The token pairs this process's uid with the proxy.
        controller = MediaController(app, MediaSession.Token(Process.myUid(), sessionBinder))
        // Package name, metadata and playback state are set on the shadow, so code reading them
        // through the controller does not reach the proxy.
        shadowOf(controller).setPackageName("com.example.music")
        shadowOf(controller).setMetadata(MediaMetadata.Builder()
            .putString(MediaMetadata.METADATA_KEY_TITLE, "Song")
            .putString(MediaMetadata.METADATA_KEY_ARTIST, "Singer").build())
        // Position 0 and speed 1, in the state given to the constructor, which is playing by
        // default.
        shadowOf(controller).setPlaybackState(PlaybackState.Builder().setState(state, 0, 1f).build())
        val manager = app.getSystemService(Context.MEDIA_SESSION_SERVICE) as MediaSessionManager
        // Controllers added here are what the manager lists as active sessions.
        shadowOf(manager).addController(controller)
        // The service is created and its onBind result registered, so a bindService to that
        // component connects to this instance.
        val service = Robolectric.buildService(MusicNotificationListenerServices::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, MusicNotificationListenerServices::class.java), service.onBind(Intent()))
    }
}

/** The settings (default preferences) and the app's own preference file. */
fun settings(): SharedPreferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())

/**
 * A private file named by the preference_file_key string resource, separate from the default
 * preferences that settings() returns.
 */
fun appPreferences(): SharedPreferences = RuntimeEnvironment.getApplication().let {
    it.getSharedPreferences(it.getString(R.string.preference_file_key), Context.MODE_PRIVATE)
}

/**
 * Writes only this app's listener component, replacing any stored list, so a check like
 * isNotificationServiceRunning finds the app's package.
 */
fun enableNotificationListener() {
    val app = RuntimeEnvironment.getApplication()
    Settings.Secure.putString(app.contentResolver, "enabled_notification_listeners",
        ComponentName(app, MusicNotificationListenerServices::class.java).flattenToString())
}

/**
 * Grants on the shadow application, which every activity and fragment of the test shares.
 */
fun grant(vararg permissions: String) = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*permissions)

/** Installs an app with a launcher activity. */
fun installApp(packageName: String, label: String = packageName, flags: Int = 0) {
    // Installs the package record, then adds a Main activity with a MAIN/LAUNCHER filter, so
    // launcher intent queries return the app.
    val app = RuntimeEnvironment.getApplication()
    val info = PackageInfo()
    info.packageName = packageName
    info.applicationInfo = ApplicationInfo().also {
        it.packageName = packageName
        // Flags go on the ApplicationInfo, so a test can mark the app, for instance with
        // ApplicationInfo.FLAG_SYSTEM.
        it.flags = flags
        it.nonLocalizedLabel = label
    }
    shadowOf(app.packageManager).installPackage(info)
    val activity = ComponentName(packageName, "$packageName.Main")
    shadowOf(app.packageManager).addActivityIfNotPresent(activity)
    shadowOf(app.packageManager).addIntentFilterForActivity(activity,
        IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
}

/** Clicks the button with this text in the dialog shown last. */
fun clickInLatestDialog(text: String) {
    // Depth-first search returning the first Button whose text equals the given text exactly.
    fun find(view: View): Button? = when (view) {
        is Button -> view.takeIf { it.text == text }
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it)) }
        else -> null
    }
    val dialog = ShadowDialog.getLatestDialog()
    // Throws a NullPointerException when no dialog has been shown or no button matches.
    find(dialog.window!!.decorView)!!.performClick()
}
