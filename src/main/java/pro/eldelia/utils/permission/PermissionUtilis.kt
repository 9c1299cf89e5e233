/*
 * Checks and requests runtime permissions through two lazily built Permission objects, one for the
 * camera and one for the phone group. checkForCameraPermission only reads the granted state and
 * never prompts, which suits callers such as tile services. requestCamera and requestPhone need an
 * Activity and show a DialogSheet only when verification says a rationale is due. The sheet's
 * enable button passes the activity to startInstalledAppDetailsActivity.
 */
package pro.eldelia.utils.permission

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager

import androidx.core.content.ContextCompat

import com.marcoscg.dialogsheet.DialogSheet

import net.fenmenia.startask.permissions.Permission
import net.fenmenia.startask.permissions.model.PermissionCheckResult

import pro.eldelia.R
import pro.eldelia.api_adapter.startInstalledAppDetailsActivity

class PermissionUtilis {
    companion object {

        /**
         * Built once on the first requestCamera call and reused for every activity; request code 0
         * keeps its result apart from the phone request's 1.
         */
        private val cameraPermission by lazy {
            Permission.Builder()
                .addRequestCode(0)
                .addShouldRequestAutomatically(true)
                .addShouldShowRationale(true)
                .addPermissions(arrayOf(Manifest.permission.CAMERA))
                .build()
        }

        /**
         * Built on the first requestPhone call; its request code is 1.
         */
        private val phonePermission by lazy {
            Permission.Builder()
                .addRequestCode(1)
                .addShouldRequestAutomatically(true)
                .addShouldShowRationale(true)
                .addPermissions(arrayOf(Manifest.permission.CALL_PHONE,
                    Manifest.permission.ANSWER_PHONE_CALLS,
                    Manifest.permission.READ_PHONE_STATE))
                .build()
        }

        fun checkForCameraPermission(context: Context): Boolean {
            val result = ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.CAMERA)

            // Any value other than PERMISSION_GRANTED, such as PERMISSION_DENIED, yields false.
            return result == PackageManager.PERMISSION_GRANTED
        }

        fun requestCamera(activity: Activity) {
            // Only ShouldShowRationale shows the sheet; any other result does nothing more here.
            val result = cameraPermission.verifyPermissions(activity)
            if (result == PermissionCheckResult.ShouldShowRationale) {
                val sheet = DialogSheet(activity)
                sheet.setTitle(activity.getString(R.string.permission_required_title))
                sheet.setMessage(activity.getString(R.string.camera_permission_text))
                // Deny has an empty handler, so it adds no action of its own.
                sheet.setNegativeButton(R.string.alert_dialogue_deny) { }
                sheet.setButtonsColorRes(R.color.colorPrimary)
                // Enable calls startInstalledAppDetailsActivity with the same activity that opened
                // the sheet.
                sheet.setPositiveButton(R.string.alert_dialogue_enable) {
                    startInstalledAppDetailsActivity(activity)
                }
                sheet.show()
            }
        }

        fun requestPhone(activity: Activity) {
            // As requestCamera: only ShouldShowRationale shows the sheet.
            if (phonePermission.verifyPermissions(activity) == PermissionCheckResult.ShouldShowRationale) {
                // Named listener objects replace the lambdas used in requestCamera; each call
                // creates a new positive listener that holds this activity.
                DialogSheet(activity)
                    .setTitle(activity.getString(R.string.permission_required_title))
                    .setMessage(activity.getString(R.string.phone_permission_text))
                    .setNegativeButton(R.string.alert_dialogue_deny, PhoneRequestNegativeClickListener)
                    .setButtonsColorRes(R.color.colorPrimary)
                    .setPositiveButton(R.string.alert_dialogue_enable, PhoneRequestPositiveClickListener(activity))
                    .show()
            }
        }

    }
}
