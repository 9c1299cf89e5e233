/*
 * Injects HomeActivity from an activity-scoped Dagger component before the activity is created,
 * and routes default ViewModel creation through Hilt's activity factory. The component manager is
 * created lazily with double-checked locking on a dedicated lock object. onCreate asks for the
 * component before delegating to BaseActivity.
 */
package pro.eldelia.ui.main;

import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;

import pro.eldelia.ui.BaseActivity;

/**
 * Base class of {@link HomeActivity} that injects the activity before it is created.
 */
public abstract class Hilt_HomeActivity extends BaseActivity implements GeneratedComponentManager<Object> {
  
  /**
   * Must be volatile so the unlocked null check in generatedComponent sees a fully published
   * manager once another thread has assigned it.
   */
  public volatile ActivityComponentManager componentManager = null;

  public final Object componentManagerLock = new Object();

  /**
   * Returns the activity component, creating its manager on first use.
   */
  @Override
  public final Object generatedComponent() {
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = new ActivityComponentManager(this);
        }
      }
    }
    return componentManager.generatedComponent();
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    ViewModelProvider.Factory factoryFromSet = DefaultViewModelFactories.getActivityFactory(this);
    // A null factory falls back to BaseActivity's default factory.
    if (factoryFromSet != null) {
      return factoryFromSet;
    }
    return super.getDefaultViewModelProviderFactory();
  }

  @Override
  public void onCreate(Bundle bundle) {
    ((HomeActivity_GeneratedInjector) generatedComponent()).injectHomeActivity((HomeActivity) this);
    super.onCreate(bundle);
  }
  
}
