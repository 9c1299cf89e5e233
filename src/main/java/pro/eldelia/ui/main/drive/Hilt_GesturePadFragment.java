/*
 * Injects GesturePadFragment from a fragment-scoped Dagger component the first time it is
 * attached, and makes the fragment report a wrapped context. Both onAttach overloads call
 * initializeComponentContext, which wraps the host context in a FragmentContextWrapper and injects
 * only while no wrapper is stored, so repeated attaches inject once. getContext and
 * onGetLayoutInflater expose wrapped contexts. The Activity overload of onAttach rejects a
 * reattach to a different activity.
 */
package pro.eldelia.ui.main.drive;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager.FragmentContextWrapper;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.Preconditions;

/**
 * Base class of {@link GesturePadFragment} that injects the fragment when it is attached.
 */
public abstract class Hilt_GesturePadFragment extends Fragment implements GeneratedComponentManager<Object> {
  
  /**
   * Stays null until the first attach, so getContext returns null before then.
   */
  public ContextWrapper componentContext;

  public volatile FragmentComponentManager componentManager;

  public final Object componentManagerLock = new Object();

  @Override
  public final Object generatedComponent() {
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = new FragmentComponentManager(this);
        }
      }
    }
    return componentManager.generatedComponent();
  }

  @Override
  public Context getContext() {
    return componentContext;
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    ViewModelProvider.Factory factoryFromSet = DefaultViewModelFactories.getFragmentFactory(this);
    if (factoryFromSet != null) {
      return factoryFromSet;
    }
    return super.getDefaultViewModelProviderFactory();
  }

  /**
   * Wraps the host context once and injects the fragment.
   */
  public final void initializeComponentContext() {
    // The null check makes wrapping and injection happen once per fragment instance, even though
    // both onAttach overloads call this method.
    if (componentContext == null) {
      Context context = super.getContext();
      componentContext = new FragmentContextWrapper(context, this);
      ((GesturePadFragment_GeneratedInjector) generatedComponent())
          .injectGesturePadFragment((GesturePadFragment) this);
    }
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    initializeComponentContext();
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle bundle) {
    LayoutInflater layoutInflater = super.onGetLayoutInflater(bundle);
    // Views inflated through this inflater see a FragmentContextWrapper tied to this fragment
    // rather than the bare host context.
    return LayoutInflater.from(new FragmentContextWrapper(layoutInflater, this));
  }

  @Override
  public void onAttach(Activity activity) {
    // Stays true when nothing is stored yet, as on the first attach.
    boolean sameContext = true;
    super.onAttach(activity);
    Context context = this.componentContext;
    if (context != null) {
      // Unwrap the stored context down to its activity
      while (context instanceof ContextWrapper && !(context instanceof Activity)) {
        context = ((ContextWrapper) context).getBaseContext();
      }
      // Example: a stored wrapper around activity A unwraps to A. Attaching to activity B makes
      // this reference comparison fail, and the check below throws.
      if (context != activity) {
        sameContext = false;
      }
    }
    Preconditions.checkState(sameContext,
        "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
    initializeComponentContext();
  }
}
