/*
 * Gives every subclassing activity a shared start-up step. After the framework's onCreate, it
 * reads the "theme_pref" string from the default preferences and passes it to ThemeHelper. On
 * Android M and later, it then picks status-bar icon contrast from the resulting night mode.
 * Finally, it makes the status bar transparent. It also exposes a PurchaseViewModel scoped to the
 * activity.
 */
package pro.eldelia.ui

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import android.preference.PreferenceManager
import pro.eldelia.utils.ThemeHelper

/**
 * Base activity that applies the saved theme and provides the purchase view model
 */
abstract class BaseActivity : AppCompatActivity() {
    private val TAG = "BaseActivity"


    /**
     * Created lazily on first access by the viewModels delegate, and kept across configuration
     * changes.
     */
    val purchaseViewModel : PurchaseViewModel by viewModels ()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initiateTheme()
    }

    /**
     * Sets the theme i.e day / night mode from the Shared Preferences
     */

    private fun initiateTheme() {

        val sharedPreferences = getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(this), Context.MODE_PRIVATE)

        // An absent key yields "default", so the non-null assertion holds for fresh installs.
        val theme = sharedPreferences.getString("theme_pref","default")!!

        ThemeHelper.applyTheme(theme)


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            when (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
                Configuration.UI_MODE_NIGHT_NO -> {
                    window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                }
                Configuration.UI_MODE_NIGHT_YES -> {
                    // Zero clears all system UI flags, including the light status bar flag, so
                    // icons stay light on a dark background.
                    window.decorView.systemUiVisibility = 0
                }
            }
        }
        window.statusBarColor = Color.TRANSPARENT

    }
}
