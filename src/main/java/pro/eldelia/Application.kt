/*
 * Application class that Hilt uses to create the app-wide component.
 */
package pro.eldelia

import dagger.hilt.android.HiltAndroidApp

@HiltAndroidApp
class Application : Hilt_Application() {
    override fun onCreate() {
        super.onCreate()
    }
}
