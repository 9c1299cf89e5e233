/*
 * Handles taps on a Quick Settings tile. It checks camera permission first, then whether the
 * notification service runs, and opens the settings screen for the first one missing along with a
 * toast. When both hold, it starts DriveActivity. Each tap opens only one screen, so the user taps
 * again after granting each item.
 */
package pro.eldelia.ui.service

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.provider.Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS
import android.service.quicksettings.TileService
import android.widget.Toast

import androidx.annotation.RequiresApi

import pro.eldelia.R
import pro.eldelia.api_adapter.isNotificationServiceRunning
import pro.eldelia.ui.main.drive.DriveActivity
import pro.eldelia.utils.permission.PermissionUtilis

@RequiresApi(Build.VERSION_CODES.N)
class DriveModeTileService : TileService() {

    override fun onClick() {
        super.onClick()
        if (!PermissionUtilis.checkForCameraPermission(this)) {
            val intent = Intent()
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            intent.addCategory(Intent.CATEGORY_DEFAULT)
            intent.data = Uri.parse("package:" + this.packageName)
            // A tile service is not an activity, so launches need FLAG_ACTIVITY_NEW_TASK; the
            // other two flags keep the settings page out of the back stack and recents.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
            // Starts the page and collapses the Quick Settings panel so the page is visible.
            startActivityAndCollapse(intent)

            Toast.makeText(this,
                getString(R.string.camera_permission_text),
                Toast.LENGTH_SHORT)
                .show()
        } else if (!isNotificationServiceRunning(this)) {
            val intent = Intent(ACTION_NOTIFICATION_LISTENER_SETTINGS)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivityAndCollapse(intent)

            Toast.makeText(this,
                getString(R.string.notification_permission_title),
                Toast.LENGTH_SHORT).show()
        } else {
            val intent = Intent(this, DriveActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivityAndCollapse(intent)
        }

    }
}
