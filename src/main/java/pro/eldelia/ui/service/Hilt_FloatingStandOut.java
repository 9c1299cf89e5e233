/*
 * Base for the FloatingStandOut window service. It builds the service's Hilt component on first
 * use and injects the service's fields when the service is created. componentManager creates the
 * manager once under a lock, and generatedComponent asks that manager for the component. inject
 * casts the component to the entry-point interface and injects this instance into it.
 */
package pro.eldelia.ui.service;

import androidx.annotation.CallSuper;

import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;

import wei.mark.standout.StandOutWindow;

public abstract class Hilt_FloatingStandOut extends StandOutWindow implements GeneratedComponentManager<Object> {
    // Generated Component manager
    private volatile ServiceComponentManager componentManager;
    // Lock for ensuring that only one component manager is ever created
    private final Object componentManagerLock = new Object();

    // Generated Component manager getter
    public final ServiceComponentManager componentManager() {
        // The first check skips the lock once the manager exists. The second check, inside the
        // lock, stops two threads from each creating one.
        if (componentManager == null) {
            synchronized (componentManagerLock) {
                if (componentManager == null) {
                    componentManager = createComponentManager();
                }
            }
        }
        return componentManager;
    }

    /**
     * Kept as its own method so a subclass can supply a different manager.
     */
    public ServiceComponentManager createComponentManager() {
        return new ServiceComponentManager(this);
    }

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    /**
     * The cast to FloatingStandOut needs the running object to be that concrete service.
     */
    public void inject() {
        ((FloatingStandOut_GeneratedInjector) generatedComponent()).injectFloatingStandOut(((FloatingStandOut)this));
    }

    @CallSuper
    @Override
    public void onCreate() {
        // Injection happens before super.onCreate()
        inject();
        super.onCreate();
    }
}
