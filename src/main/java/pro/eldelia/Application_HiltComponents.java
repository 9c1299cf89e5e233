package pro.eldelia;

import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_LifecycleComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.internal.GeneratedComponent;

import pro.eldelia.ui.main.HomeActivity_GeneratedInjector;
import pro.eldelia.ui.main.drive.DriveActivity_GeneratedInjector;
import pro.eldelia.ui.main.drive.GesturePadFragment_GeneratedInjector;
import pro.eldelia.ui.service.FloatingStandOut_GeneratedInjector;
import pro.eldelia.ui.service.MusicNotificationListenerServices_GeneratedInjector;

/**
 * The components of the application's Hilt graph, from the application down to its fragments and
 * services.
 */
public final class Application_HiltComponents {
  private Application_HiltComponents() {
  }

  /**
   * A component whose lifetime is the life of the application.
   */
  public abstract static class ApplicationC implements
      Application_GeneratedInjector,
      // Generated component interfaces
      GeneratedComponent,
      ServiceComponentManager.ServiceComponentBuilderEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_LifecycleComponentBuilderEntryPoint {
  }

  /**
   * A component whose lifetime is the life of the activity, except that the component survives
   * configuration changes.
   */
  public abstract static class ActivityRetainedC implements
      // Generated component interfaces
      ActivityRetainedComponent,
      GeneratedComponent,
      ActivityComponentManager.ActivityComponentBuilderEntryPoint {
  }

  /**
   * A component whose lifetime is the life of the activity.
   */
  public abstract static class ActivityC implements
      HomeActivity_GeneratedInjector,
      DriveActivity_GeneratedInjector,
      // Generated component interfaces
      ActivityComponent,
      FragmentComponentManager.FragmentComponentBuilderEntryPoint,
      GeneratedComponent,
      DefaultViewModelFactories.ActivityEntryPoint {
  }

  /**
   * A component whose lifetime is the life of the fragment.
   */
  public abstract static class FragmentC implements
      GesturePadFragment_GeneratedInjector,
      // Generated component interfaces
      FragmentComponent,
      GeneratedComponent,
      DefaultViewModelFactories.FragmentEntryPoint {
  }

  /**
   * A component whose lifetime is the life of the service.
   */
  public abstract static class ServiceC implements
      FloatingStandOut_GeneratedInjector,
      MusicNotificationListenerServices_GeneratedInjector,
      // Generated component interfaces
      ServiceComponent,
      GeneratedComponent {
  }
}
