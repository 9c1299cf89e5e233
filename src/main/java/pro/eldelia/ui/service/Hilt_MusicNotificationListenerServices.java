/*
 * Base for the music notification listener service. It creates the service's Hilt component on
 * first request and injects the service in onCreate, before the platform's own setup runs.
 */
package pro.eldelia.ui.service;

import android.service.notification.NotificationListenerService;

import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;

public abstract class Hilt_MusicNotificationListenerServices extends NotificationListenerService
    implements GeneratedComponentManager<Object> {
    public volatile ServiceComponentManager componentManager;

    public final Object componentManagerLock = new Object();


    @Override
    public final Object generatedComponent() {
        // Double-checked locking: the volatile field makes a finished manager visible to other
        // threads, and the inner check stops two threads from both creating one.
        if (componentManager == null) {
            synchronized (componentManagerLock) {
                if (componentManager == null) {
                    componentManager = new ServiceComponentManager(this);
                }
            }
        }
        return componentManager.generatedComponent();
    }


    @Override
    public void onCreate() {
        // Generated instance injection -- called before super call
        ((MusicNotificationListenerServices_GeneratedInjector) generatedComponent())
            .injectMusicNotificationListenerServices((MusicNotificationListenerServices) this);
        super.onCreate();
    }
}
