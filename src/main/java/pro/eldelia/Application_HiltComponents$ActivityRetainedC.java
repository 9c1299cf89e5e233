package pro.eldelia;

import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.internal.GeneratedComponent;

/**
 * A component whose lifetime is the life of the activity, except that the component survives
 * configuration changes.
 */
public abstract class Application_HiltComponents$ActivityRetainedC implements
    // Generated component interfaces
    ActivityRetainedComponent,
    GeneratedComponent,
    ActivityComponentManager.ActivityComponentBuilderEntryPoint {
}
