package pro.eldelia;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories$FragmentEntryPoint;
import dagger.hilt.internal.GeneratedComponent;

import pro.eldelia.ui.main.drive.GesturePadFragment_GeneratedInjector;

/**
 * A component whose lifetime is the life of the fragment.
 */
public abstract class Application_HiltComponents$FragmentC implements
    GesturePadFragment_GeneratedInjector,
    // Generated component interfaces
    GeneratedComponent,
    DefaultViewModelFactories$FragmentEntryPoint {
}
