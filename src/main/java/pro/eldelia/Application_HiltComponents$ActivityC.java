package pro.eldelia;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories$ActivityEntryPoint;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponent;

import pro.eldelia.ui.main.HomeActivity_GeneratedInjector;
import pro.eldelia.ui.main.drive.DriveActivity_GeneratedInjector;

/**
 * A component whose lifetime is the life of the activity.
 */
public abstract class Application_HiltComponents$ActivityC implements
    HomeActivity_GeneratedInjector,
    DriveActivity_GeneratedInjector,
    // Generated component interfaces
    FragmentComponentManager.FragmentComponentBuilderEntryPoint,
    GeneratedComponent,
    DefaultViewModelFactories$ActivityEntryPoint {
}
