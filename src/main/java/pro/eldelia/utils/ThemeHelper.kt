/*
 * Maps a theme name to an AppCompat night mode and sets it as the process default.
 */
package pro.eldelia.utils

import android.os.Build

import androidx.appcompat.app.AppCompatDelegate

object ThemeHelper {
    fun applyTheme(theme: String) {
        val nightMode: Int = when (theme) {
            "light" -> {
                AppCompatDelegate.MODE_NIGHT_NO
            }
            "dark" -> {
                AppCompatDelegate.MODE_NIGHT_YES
            }
            else -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                    AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
                else
                    AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY
            }
        }
        AppCompatDelegate.setDefaultNightMode(nightMode)
    }
}
