/*
 * Builds an alert dialog titled with the app name, whose message fills the version string with the
 * installed package's versionName, closed by a single OK button.
 */
package pro.eldelia.ui.main

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import pro.eldelia.R

/**
 * Shows the app's name and version.
 */
class AboutFragment : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        // Looked up from the package manager for this app's own package each time the dialog is
        // created.
        val versionName = context.packageManager.getPackageInfo(context.packageName, 0).versionName
        return AlertDialog.Builder(context)
            .setTitle(R.string.app_name)
            .setMessage(getString(R.string.version, versionName))
            .setPositiveButton(android.R.string.ok, null)
            .create()
    }
}
