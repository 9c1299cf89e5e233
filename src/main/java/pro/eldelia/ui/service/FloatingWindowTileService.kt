/*
 * Handles taps on a Quick Settings tile that opens a floating window, running a fixed chain of
 * checks: drive mode showing, overlay permission, camera permission, then the notification
 * service. The first failing check decides the outcome, which is a toast plus a settings screen.
 * Only when all checks pass is the StandOut window shown. Drive mode blocks the window without
 * opening anything.
 */
package pro.eldelia.ui.service

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION
import android.provider.Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS
import android.provider.Settings.canDrawOverlays
import android.service.quicksettings.TileService
import android.widget.Toast

import androidx.annotation.RequiresApi

import pro.eldelia.R
import pro.eldelia.api_adapter.isNotificationServiceRunning
import pro.eldelia.ui.main.drive.DriveActivity
import pro.eldelia.utils.permission.PermissionUtilis

import wei.mark.standout.StandOutWindow

@RequiresApi(Build.VERSION_CODES.N)
class FloatingWindowTileService : TileService() {
    override fun onClick() {
        super.onClick()
        // While DriveActivity reports it is showing, only a toast appears and the panel stays
        // open, since nothing is launched.
        if (DriveActivity.isActivityShowing) {
            Toast.makeText(this,
                getString(R.string.drive_mode_is_on),
                Toast.LENGTH_SHORT).show()
        } else if (!canDrawOverlays(this)) {
            // The package URI makes the overlay settings page open on this app's own entry.
            val intent = Intent(ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:$packageName"))
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivityAndCollapse(intent)

            Toast.makeText(this,
                getString(R.string.draw_over_app_permission),
                Toast.LENGTH_SHORT).show()
        } else if (!PermissionUtilis.checkForCameraPermission(this)) {
            val intent = Intent()
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            intent.addCategory(Intent.CATEGORY_DEFAULT)
            intent.data = Uri.parse("package:" + this.packageName)
            // Same app details intent as the drive tile; NO_HISTORY and EXCLUDE_FROM_RECENTS keep
            // it out of the back stack and recents.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
            startActivityAndCollapse(intent)

            Toast.makeText(this,
                getString(R.string.camera_permission_text),
                Toast.LENGTH_SHORT).show()
        } else if (!isNotificationServiceRunning(this)) {
            val intent = Intent(ACTION_NOTIFICATION_LISTENER_SETTINGS)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivityAndCollapse(intent)

            Toast.makeText(this,
                getString(R.string.notification_permission_title),
                Toast.LENGTH_SHORT).show()
        } else {
            // FloatingStandOut is shown under the id 5555, which the StandOut library uses to
            // identify this window.
            StandOutWindow.show(this,
                FloatingStandOut::class.java,
                5555
            )
        }
    }
}
