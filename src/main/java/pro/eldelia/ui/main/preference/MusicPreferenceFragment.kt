/*
 * A settings screen that loads the music preferences from an XML resource. It also declares two
 * lazily built permission descriptions, one for phone calls and one for the camera, with different
 * request codes.
 */
package pro.eldelia.ui.main.preference

import android.Manifest
import android.os.Build
import android.os.Bundle
import androidx.preference.PreferenceFragmentCompat
import net.fenmenia.startask.permissions.Permission
import pro.eldelia.R

class MusicPreferenceFragment : PreferenceFragmentCompat() {
    /**
     * Built on first access; from API 26 it asks for phone state and answering calls together,
     * since ANSWER_PHONE_CALLS only exists from that release, and older devices get phone state
     * alone.
     */
    private val callPermission: Permission by lazy {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            Permission.Builder(
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ANSWER_PHONE_CALLS
            )
                .setRequestCode(1)
                .build()
        else
            Permission.Builder(
                Manifest.permission.READ_PHONE_STATE
            ).setRequestCode(1).build()
    }

    /**
     * Request code 0 sets it apart from callPermission's code 1.
     */
    private val cameraPermission: Permission by lazy {
        Permission.Builder(
            Manifest.permission.CAMERA
        )
            .setRequestCode(0)
            .build()
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.music_preference, rootKey)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
