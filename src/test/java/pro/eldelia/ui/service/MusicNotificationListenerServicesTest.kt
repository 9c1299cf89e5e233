/*
 * Robolectric test of MusicNotificationListenerServices. A plain bind intent returns RCBinder,
 * whose getService hands back the service itself, while the notification listener interface gets
 * another binder. Once the session listener is registered, a new active session reaches both
 * MediaControllerObject and getActiveMediaController.
 */
package pro.eldelia.ui.service

import android.content.Intent
import android.service.notification.NotificationListenerService
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pro.eldelia.TestSession
import pro.eldelia.utils.MediaControllerObject

@RunWith(RobolectricTestRunner::class)
class MusicNotificationListenerServicesTest {
    @Test
    fun activeSessionsReachMediaControllerObjectAndTheBinderHandsOverTheService() {
        val service = Robolectric.buildService(MusicNotificationListenerServices::class.java).create().get()
        assertNotNull(service.sharedPreferences)
        val binder = service.onBind(Intent()) as MusicNotificationListenerServices.RCBinder
        assertSame(service, binder.getService())
        assertFalse(service.onBind(Intent(NotificationListenerService.SERVICE_INTERFACE)) is MusicNotificationListenerServices.RCBinder)

        // Registered before TestSession creates a session, so the session arrives as a change that
        // the listener handles after the looper idles.
        service.addSessionStateChangeListener()
        val session = TestSession()
        shadowOf(service.mainLooper).idle()
        assertSame(session.controller, MediaControllerObject.value)
        assertSame(session.controller, service.getActiveMediaController())
    }
}
