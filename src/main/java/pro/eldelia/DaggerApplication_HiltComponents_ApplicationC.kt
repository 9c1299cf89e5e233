/*
 * Wires the app's dependency graph for Hilt. The root component supplies the Application and its
 * default SharedPreferences, and nested inner classes build the service, activity-retained,
 * activity and fragment components. Services and DriveActivity get the preferences by direct field
 * assignment during injection. Activities and fragments get one HiltViewModelFactory whose map
 * links view model class names to assisted factories, which are built through providers that
 * switch on an id. Providers are created on first use and kept in volatile fields: the view model
 * ones per activity component and the dependency ones on the root.
 */
package pro.eldelia

import android.app.Activity
import android.app.Service
import android.content.SharedPreferences
import androidx.activity.ComponentActivity
import androidx.fragment.app.Fragment
import androidx.hilt.lifecycle.HiltViewModelFactory
import androidx.hilt.lifecycle.ViewModelAssistedFactory
import androidx.lifecycle.SavedStateViewModelFactory
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.preference.PreferenceManager
import dagger.hilt.android.internal.builders.ActivityComponentBuilder
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder
import dagger.hilt.android.internal.builders.FragmentComponentBuilder
import dagger.hilt.android.internal.builders.ServiceComponentBuilder
import dagger.hilt.android.internal.modules.ApplicationContextModule
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideApplicationFactory
import dagger.internal.MapBuilder
import java.util.Collections
import javax.inject.Provider
import pro.eldelia.di.ApplicationModule
import pro.eldelia.ui.PurchaseViewModel_AssistedFactory
import pro.eldelia.ui.main.DriveViewModel_AssistedFactory
import pro.eldelia.ui.main.HomeActivity
import pro.eldelia.ui.main.drive.DriveActivity
import pro.eldelia.ui.main.drive.GesturePadFragment
import pro.eldelia.ui.service.FloatingStandOut
import pro.eldelia.ui.service.MusicNotificationListenerServices

/**
 * Every subcomponent is an inner class, so all of them reach this instance's
 * applicationContextModule and getSharedPreferences.
 */
class DaggerApplication_HiltComponents_ApplicationC(
  private val applicationContextModule: ApplicationContextModule,
  private val applicationModule: ApplicationModule
) : Application_HiltComponents.ApplicationC() {
  // Providers are created lazily on first use
  @Volatile
  var provideApplicationProvider: Provider<android.app.Application>? = null

  @Volatile
  var provideSharePreferenceProvider: Provider<SharedPreferences>? = null

  /**
   * Nothing is cached here; each call asks PreferenceManager again for the application's default
   * preferences.
   */
  private fun getSharedPreferences(): SharedPreferences {
    val application =
        ApplicationContextModule_ProvideApplicationFactory.provideApplication(applicationContextModule)
    return PreferenceManager.getDefaultSharedPreferences(application)
  }

  class Builder {
    private var applicationContextModule: ApplicationContextModule? = null

    fun applicationContextModule(applicationContextModule: ApplicationContextModule): Builder {
      this.applicationContextModule = applicationContextModule
      return this
    }

    /**
     * checkNotNull throws IllegalStateException unless applicationContextModule() was called
     * first; ApplicationModule needs no input.
     */
    fun build(): DaggerApplication_HiltComponents_ApplicationC =
        DaggerApplication_HiltComponents_ApplicationC(checkNotNull(applicationContextModule), ApplicationModule())
  }

  companion object {
    @JvmStatic
    fun builder(): Builder = Builder()
  }

  /**
   * Each call returns a new builder, and each build makes a new component.
   */
  override fun retainedComponentBuilder(): ActivityRetainedComponentBuilder =
      ActivityRetainedCBuilder()

  override fun serviceComponentBuilder(): ServiceComponentBuilder = ServiceCBuilder()

  override fun injectApplication(application: Application) {
  }

  /**
   * The id picks the binding: 0 gives SharedPreferences and 1 gives the Application, each computed
   * again on every get(); any other id throws AssertionError.
   */
  private inner class SwitchingProvider<T>(
    private val id: Int
  ) : Provider<T> {
    @Suppress("UNCHECKED_CAST")
    override fun get(): T {
      return when (id) {
        0 -> getSharedPreferences() as T
        1 -> ApplicationContextModule_ProvideApplicationFactory.provideApplication(applicationContextModule) as T
        else -> throw AssertionError(id)
      }
    }
  }

  private inner class ActivityRetainedCBuilder : ActivityRetainedComponentBuilder {
    override fun build(): Application_HiltComponents.ActivityRetainedC = ActivityRetainedCImpl()
  }

  private inner class ServiceCBuilder : ServiceComponentBuilder {
    var service: Service? = null

    override fun service(service: Service): ServiceComponentBuilder {
      this.service = service
      return this
    }

    /**
     * service() must be called before build, or checkNotNull throws.
     */
    override fun build(): Application_HiltComponents.ServiceC = ServiceCImpl(checkNotNull(service))
  }

  /**
   * Holds no state; its only job is to make activity component builders.
   */
  private inner class ActivityRetainedCImpl : Application_HiltComponents.ActivityRetainedC() {
    override fun activityComponentBuilder(): ActivityComponentBuilder = ActivityCBuilder()

    private inner class ActivityCBuilder : ActivityComponentBuilder {
      var activity: Activity? = null

      override fun activity(activity: Activity): ActivityComponentBuilder {
        this.activity = activity
        return this
      }

      // activity() must be called before build, or checkNotNull throws.
      override fun build(): Application_HiltComponents.ActivityC = ActivityCImpl(checkNotNull(activity))
    }

    /**
     * The provider fields below belong to one activity component, so each activity, along with its
     * fragments, builds its providers once.
     */
    private inner class ActivityCImpl(
      private val activity: Activity
    ) : Application_HiltComponents.ActivityC() {
      @Volatile
      var driveViewModel_AssistedFactoryProvider: Provider<DriveViewModel_AssistedFactory>? = null

      @Volatile
      var purchaseViewModel_AssistedFactoryProvider: Provider<PurchaseViewModel_AssistedFactory>? = null

      override fun injectHomeActivity(homeActivity: HomeActivity) {
      }

      override fun injectDriveActivity(driveActivity: DriveActivity) {
        // The activity's field is set during injection with a preferences lookup made at that
        // moment.
        driveActivity.sharedPreferences = getSharedPreferences()
      }

      override fun fragmentComponentBuilder(): FragmentComponentBuilder = FragmentCBuilder()

      /**
       * The cast to ComponentActivity throws if the activity is not one; extras may be null when
       * the launching intent has none.
       */
      override fun getActivityViewModelFactory(): Set<ViewModelProvider.Factory> {
        val application =
            ApplicationContextModule_ProvideApplicationFactory.provideApplication(applicationContextModule)
        val viewModelFactories = getMapOfStringAndProviderOfViewModelAssistedFactoryOf()
        val componentActivity = activity as ComponentActivity
        val extras = activity.intent?.extras
        // This SavedStateViewModelFactory is passed to HiltViewModelFactory as its delegate.
        val delegateFactory = SavedStateViewModelFactory(application, componentActivity, extras)
        return Collections.singleton(HiltViewModelFactory(componentActivity, extras, delegateFactory,
            viewModelFactories))
      }

      // View model class names mapped to the providers of their assisted factories
      @Suppress("UNCHECKED_CAST")
      fun getMapOfStringAndProviderOfViewModelAssistedFactoryOf(): Map<String, Provider<ViewModelAssistedFactory<out ViewModel>>> {
        // Capacity 2 matches the two entries; keys are fully qualified view model class names.
        val builder = MapBuilder.newMapBuilder<String, Provider<ViewModelAssistedFactory<out ViewModel>>>(2)
        var driveProvider = driveViewModel_AssistedFactoryProvider
        if (driveProvider == null) {
          // This is the activity-level SwitchingProvider, where id 0 means the DriveViewModel
          // factory, not the root's preferences binding.
          driveProvider = SwitchingProvider<DriveViewModel_AssistedFactory>(0)
          driveViewModel_AssistedFactoryProvider = driveProvider
        }
        builder.put("pro.eldelia.ui.main.DriveViewModel",
            driveProvider as Provider<ViewModelAssistedFactory<out ViewModel>>)
        var purchaseProvider = purchaseViewModel_AssistedFactoryProvider
        if (purchaseProvider == null) {
          purchaseProvider = SwitchingProvider<PurchaseViewModel_AssistedFactory>(1)
          purchaseViewModel_AssistedFactoryProvider = purchaseProvider
        }
        builder.put("pro.eldelia.ui.PurchaseViewModel",
            purchaseProvider as Provider<ViewModelAssistedFactory<out ViewModel>>)
        return builder.build()
      }

      /**
       * Each get() builds a new assisted factory; only the dependency providers it hands over are
       * cached, on the root component.
       */
      private inner class SwitchingProvider<T>(
        private val id: Int
      ) : Provider<T> {
        @Suppress("UNCHECKED_CAST")
        override fun get(): T {
          // The qualified reference is needed because this class's name hides the root's
          // SwitchingProvider.
          val component = this@DaggerApplication_HiltComponents_ApplicationC
          when (id) {
            0 -> {
              var sharePreferenceProvider = component.provideSharePreferenceProvider
              if (sharePreferenceProvider == null) {
                // The root's id 0 provider looks up preferences on each get(), so the factory
                // receives a lookup and not one preferences instance.
                sharePreferenceProvider = component.SwitchingProvider<SharedPreferences>(0)
                component.provideSharePreferenceProvider = sharePreferenceProvider
              }
              return DriveViewModel_AssistedFactory(sharePreferenceProvider) as T
            }
            1 -> {
              var applicationProvider = component.provideApplicationProvider
              if (applicationProvider == null) {
                // The root's id 1 provider returns the Application from the context module.
                applicationProvider = component.SwitchingProvider<android.app.Application>(1)
                component.provideApplicationProvider = applicationProvider
              }
              return PurchaseViewModel_AssistedFactory(applicationProvider) as T
            }
            else -> throw AssertionError(id)
          }
        }
      }

      /**
       * Reuses the activity's map, so fragments share the providers already cached on their
       * activity component.
       */
      private inner class FragmentCImpl(
        private val fragment: Fragment
      ) : Application_HiltComponents.FragmentC() {
        override fun getFragmentViewModelFactory(): Set<ViewModelProvider.Factory> {
          val application =
              ApplicationContextModule_ProvideApplicationFactory.provideApplication(applicationContextModule)
          val viewModelFactories = getMapOfStringAndProviderOfViewModelAssistedFactoryOf()
          // Arguments may be null; they serve as the default saved state for the view models.
          val arguments = fragment.arguments
          val delegateFactory = SavedStateViewModelFactory(application, fragment, arguments)
          return Collections.singleton(HiltViewModelFactory(fragment, arguments, delegateFactory,
              viewModelFactories))
        }

        override fun injectGesturePadFragment(gesturePadFragment: GesturePadFragment) {
        }
      }

      private inner class FragmentCBuilder : FragmentComponentBuilder {
        var fragment: Fragment? = null

        override fun fragment(fragment: Fragment): FragmentComponentBuilder {
          this.fragment = fragment
          return this
        }

        /**
         * fragment() must be called before build, or checkNotNull throws.
         */
        override fun build(): Application_HiltComponents.FragmentC = FragmentCImpl(checkNotNull(fragment))
      }
    }
  }

  private inner class ServiceCImpl(
    @Suppress("UNUSED_PARAMETER") service: Service
  ) : Application_HiltComponents.ServiceC() {
    override fun injectFloatingStandOut(floatingStandOut: FloatingStandOut) {
      // Each injected service gets its own lookup of the default preferences, made when it is
      // injected.
      floatingStandOut.sharedPreferences = getSharedPreferences()
    }

    override fun injectMusicNotificationListenerServices(musicNotificationListenerServices: MusicNotificationListenerServices) {
      musicNotificationListenerServices.sharedPreferences = getSharedPreferences()
    }
  }
}
