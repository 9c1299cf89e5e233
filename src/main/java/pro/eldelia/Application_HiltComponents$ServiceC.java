package pro.eldelia;

import dagger.hilt.internal.GeneratedComponent;

import pro.eldelia.ui.service.FloatingStandOut_GeneratedInjector;
import pro.eldelia.ui.service.MusicNotificationListenerServices_GeneratedInjector;

/**
 * A component whose lifetime is the life of the service.
 */
public abstract class Application_HiltComponents$ServiceC implements
    FloatingStandOut_GeneratedInjector,
    MusicNotificationListenerServices_GeneratedInjector,
    // Generated component interfaces
    GeneratedComponent {
}
