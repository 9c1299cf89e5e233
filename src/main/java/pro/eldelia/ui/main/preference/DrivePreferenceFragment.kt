/*
 * A settings screen for drive-mode gestures. It loads the drive preferences, finds six list
 * preferences by keys taken from string resources, and attaches a change listener to each. When
 * the user sets a gesture to "openApp", that listener opens ChooseAppActivity and passes, under
 * the extra "preferenceName", the key of the matching shortcut preference, so the app choice is
 * stored apart from the gesture mode. The lookups only work after setPreferencesFromResource has
 * loaded the hierarchy, so they come after it.
 */
package pro.eldelia.ui.main.preference

import android.content.Intent
import android.os.Bundle
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import pro.eldelia.R
import pro.eldelia.ui.main.drive.ChooseAppActivity

class DrivePreferenceFragment : PreferenceFragmentCompat() {
    /**
     * Each field stays null until onCreatePreferences runs, and stays null if its key is missing
     * from the drive XML.
     */
    var swipeUpListPreference: ListPreference? = null
    var singleTaplistPreference: ListPreference? = null
    var swipeDownlistPreference: ListPreference? = null
    var swipeRightlistPreference: ListPreference? = null
    var swipeLeftlistPreference: ListPreference? = null
    var doubleTaplistPreference: ListPreference? = null

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.drive_preference, rootKey)

        // findPreference returns null for a key that is not in the loaded XML, and the !!
        // dereference below then throws NullPointerException.
        swipeUpListPreference = findPreference(getString(R.string.swipe_up_key))
        swipeDownlistPreference = findPreference(getString(R.string.swipe_down_key))
        swipeRightlistPreference = findPreference(getString(R.string.swipe_right_key))
        swipeLeftlistPreference = findPreference(getString(R.string.swipe_left_key))
        singleTaplistPreference = findPreference(getString(R.string.single_tap_key))
        doubleTaplistPreference = findPreference(getString(R.string.double_tap_key))

        // The listener gets the newly chosen entry value before it is saved; only the literal
        // "openApp" starts the app picker, and any other mode just falls through.
        swipeUpListPreference!!.onPreferenceChangeListener =
            Preference.OnPreferenceChangeListener { preference, selectedMode ->
                if (selectedMode.toString() == "openApp") {
                    // The shortcut key differs from the gesture key, so the picked app is saved
                    // under its own preference and the gesture list keeps the mode "openApp".
                    val preferenceName = getString(R.string.shortcut_swipe_up_key)
                    startActivity(Intent(requireContext(), ChooseAppActivity::class.java).apply {
                        // Assigning flags replaces every flag already on the intent rather than
                        // adding to them.
                        flags = SHORTCUT_GESTURE_FLAG
                        putExtra("preferenceName", preferenceName)
                    })
                }
                // Returning true lets the ListPreference save the new mode at once, even before
                // the user has picked any app in the launched activity.
                true
            }

        // Same pattern for swipe down; the chosen app goes to the swipe-down shortcut key.
        swipeDownlistPreference!!.onPreferenceChangeListener =
            Preference.OnPreferenceChangeListener { preference, selectedMode ->
                if (selectedMode.toString() == "openApp") {
                    val preferenceName = getString(R.string.shortcut_swipe_down_key)
                    startActivity(Intent(requireContext(), ChooseAppActivity::class.java).apply {
                        flags = SHORTCUT_GESTURE_FLAG
                        putExtra("preferenceName", preferenceName)
                    })
                }
                true
            }

        // Same pattern for swipe right, using the swipe-right shortcut key.
        swipeRightlistPreference!!.onPreferenceChangeListener =
            Preference.OnPreferenceChangeListener { preference, selectedMode ->
                if (selectedMode.toString() == "openApp") {
                    val preferenceName = getString(R.string.shortcut_swipe_right_key)
                    startActivity(Intent(requireContext(), ChooseAppActivity::class.java).apply {
                        flags = SHORTCUT_GESTURE_FLAG
                        putExtra("preferenceName", preferenceName)
                    })
                }
                true
            }

        // Same pattern for swipe left, using the swipe-left shortcut key.
        swipeLeftlistPreference!!.onPreferenceChangeListener =
            Preference.OnPreferenceChangeListener { preference, selectedMode ->
                if (selectedMode.toString() == "openApp") {
                    val preferenceName = getString(R.string.shortcut_swipe_left_key)
                    startActivity(Intent(requireContext(), ChooseAppActivity::class.java).apply {
                        flags = SHORTCUT_GESTURE_FLAG
                        putExtra("preferenceName", preferenceName)
                    })
                }
                true
            }

        // Same pattern for single tap, using the single-tap shortcut key.
        singleTaplistPreference!!.onPreferenceChangeListener =
            Preference.OnPreferenceChangeListener { preference, selectedMode ->
                if (selectedMode.toString() == "openApp") {
                    val preferenceName = getString(R.string.shortcut_single_tap_key)
                    startActivity(Intent(requireContext(), ChooseAppActivity::class.java).apply {
                        flags = SHORTCUT_GESTURE_FLAG
                        putExtra("preferenceName", preferenceName)
                    })
                }
                true
            }

        // Same pattern for double tap, using the double-tap shortcut key.
        doubleTaplistPreference!!.onPreferenceChangeListener =
            Preference.OnPreferenceChangeListener { preference, selectedMode ->
                if (selectedMode.toString() == "openApp") {
                    val preferenceName = getString(R.string.shortcut_double_tap_key)
                    startActivity(Intent(requireContext(), ChooseAppActivity::class.java).apply {
                        flags = SHORTCUT_GESTURE_FLAG
                        putExtra("preferenceName", preferenceName)
                    })
                }
                true
            }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * This is an instance property, so it is set when the fragment is constructed, before any
     * listener can read it, even though it is declared below them.
     */
    val SHORTCUT_GESTURE_FLAG = 12
}
