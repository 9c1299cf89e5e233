package pro.eldelia.api_adapter

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings

/**
 * True when the user has enabled this app's notification listener, which the media session
 * access needs.
 */
fun isNotificationServiceRunning(context: Context): Boolean {
    val listeners = Settings.Secure.getString(context.contentResolver, "enabled_notification_listeners")
        ?: return false
    return listeners.split(":").any { ComponentName.unflattenFromString(it)?.packageName == context.packageName }
}

fun goToNotificationSetting(activity: Activity) {
    activity.startActivity(Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS))
}

/**
 * Opens this app's details screen, where permissions can be granted by hand.
 */
fun startInstalledAppDetailsActivity(activity: Activity) {
    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
    intent.addCategory(Intent.CATEGORY_DEFAULT)
    intent.data = Uri.parse("package:" + activity.packageName)
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    activity.startActivity(intent)
}
