/*
 * Injects DriveActivity from an activity-scoped Dagger component at the start of onCreate, and
 * routes default ViewModel creation through Hilt's activity factory when one is available. The
 * component manager is built lazily through the overridable createComponentManager hook, guarded
 * by double-checked locking. generatedComponent, inject and onCreate all reach the component
 * through componentManager().
 */
package pro.eldelia.ui.main.drive;

import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;

import pro.eldelia.ui.BaseActivity;

/**
 * Base class of {@link DriveActivity} that injects the activity before it is created.
 */
public abstract class Hilt_DriveActivity extends BaseActivity implements GeneratedComponentManager<Object> {
  
  private volatile ActivityComponentManager componentManager = null;

  private final Object componentManagerLock = new Object();

  /**
   * Creates the {@link ActivityComponentManager} for this activity.
   */
  public ActivityComponentManager createComponentManager() {
    // Subclasses can override this to supply a different manager; it is only called from
    // componentManager(), while the lock is held and the field is still null.
    return new ActivityComponentManager(this);
  }

  /**
   * Returns the activity component.
   */
  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  public final ActivityComponentManager componentManager() {
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    ViewModelProvider.Factory factoryFromSet = DefaultViewModelFactories.getActivityFactory(this);
    if (factoryFromSet != null) {
      return factoryFromSet;
    }
    return super.getDefaultViewModelProviderFactory();
  }

  @Override
  public void onCreate(Bundle bundle) {
    // inject() runs before super.onCreate, so members are already injected when the superclass
    // creation code runs.
    inject();
    super.onCreate(bundle);
  }
  
  public void inject() {
    ((DriveActivity_GeneratedInjector) generatedComponent()).injectDriveActivity((DriveActivity) this);
  }
}
