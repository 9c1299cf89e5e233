/*
 * Supplies the application-wide Dagger component and injects the Application subclass with it at
 * startup. Both generatedComponent and onCreate obtain the component through one shared manager.
 */
package pro.eldelia;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManager;

/**
 * Base application class that owns the application component and injects the application on
 * creation.
 */
public abstract class Hilt_Application extends android.app.Application implements GeneratedComponentManager<Object> {
  
  public final ApplicationComponentManager componentManager =
      new ApplicationComponentManager(new ComponentSupplier() {
        @Override
        public Object get() {
          // The manager calls this to build the component; the context module wraps this instance
          // so bindings can reach the application context.
          return DaggerApplication_HiltComponents_ApplicationC.builder()
            .applicationContextModule(new ApplicationContextModule(Hilt_Application.this)).build();
        }
      });

  @Override
  public final Object generatedComponent() {
    return componentManager.generatedComponent();
  }
  

  @Override
  public void onCreate() {
    ((Application_GeneratedInjector) componentManager.generatedComponent()).injectApplication(
        (Application) this);
    // Fields are injected before super.onCreate, so an overriding onCreate already sees them once
    // its super call returns.
    super.onCreate();
  }
  
}
