package pro.eldelia;

import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.internal.GeneratedComponent;

/**
 * A component whose lifetime is the life of the application.
 */
public abstract class Application_HiltComponents$ApplicationC implements
    Application_GeneratedInjector,
    // Generated component interfaces
    GeneratedComponent,
    ServiceComponentManager.ServiceComponentBuilderEntryPoint,
    ActivityRetainedComponentManager.LifecycleComponentBuilderEntryPoint {
}
