/*
 * A settings screen that fills itself with the call preferences from an XML resource; its view
 * teardown only calls the superclass.
 */
package pro.eldelia.ui.main.preference

import android.os.Bundle
import androidx.preference.PreferenceFragmentCompat
import pro.eldelia.R

class CallPreferenceFragment : PreferenceFragmentCompat() {
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.call_preference, rootKey)
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }
}
