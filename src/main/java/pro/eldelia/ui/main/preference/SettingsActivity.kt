/*
 * A settings host activity: it applies the stored theme, styles the status bar, then uses the
 * "KeyFlag" extra both to pick which preference fragment to show and to set the header image and
 * title to match.
 */
package pro.eldelia.ui.main.preference

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import android.preference.PreferenceManager
import pro.eldelia.R
import pro.eldelia.utils.ThemeHelper

class SettingsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This opens the default preferences file by name, the same file the preference fragments
        // write to.
        val sharedPreferences = getSharedPreferences(
            PreferenceManager.getDefaultSharedPreferencesName(this),
            Context.MODE_PRIVATE
        )
        // If "theme_pref" was never set, the value falls back to "default".
        val theme = sharedPreferences.getString(
            "theme_pref",
            "default"
        )!!
        // The theme is applied before setContentView, so the layout is inflated with it.
        ThemeHelper.applyTheme(theme)

        // The light status bar flag needs API 23. In day mode it gives dark icons, night mode
        // clears it, and an undefined night mode leaves visibility unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val flags = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
            when (flags) {
                Configuration.UI_MODE_NIGHT_NO -> {
                    window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                }
                Configuration.UI_MODE_NIGHT_YES -> {
                    window.decorView.systemUiVisibility = 0
                }
            }
        }
        window.statusBarColor = Color.TRANSPARENT

        setContentView(R.layout.activity_settings)

        supportFragmentManager.beginTransaction().replace(
            R.id.settings, when (intent.getIntExtra("KeyFlag", 1)) {
                0 -> {
                    MusicPreferenceFragment()
                }
                1 -> {
                    CallPreferenceFragment()
                }
                2 -> {
                    DrivePreferenceFragment()
                }
                else -> {
                    CallPreferenceFragment()
                }
            }
        ).commit()

        // Unlike the fragment choice, there is no else branch here. With KeyFlag 5 the call
        // fragment is shown, but the header image and title keep their layout defaults.
        when (intent.getIntExtra("KeyFlag", 1)) {
            0 -> {
                findViewById<ImageView>(R.id.preference_preview_imageView).setImageResource(R.drawable.ic_music_header)
                val preference = findViewById<TextView>(R.id.preference_title_textView)
                preference.text = getString(R.string.music)
            }
            1 -> {
                findViewById<ImageView>(R.id.preference_preview_imageView).setImageResource(R.drawable.ic_call_header)
                val preference = findViewById<TextView>(R.id.preference_title_textView)
                preference.text = getString(R.string.calls)
            }
            2 -> {
                val preference = findViewById<TextView>(R.id.preference_title_textView)
                preference.text = getString(R.string.drive_mode)
                findViewById<ImageView>(R.id.preference_preview_imageView).setImageResource(R.drawable.ic_drive_header)
            }
        }
    }
}
