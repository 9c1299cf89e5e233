/*
 * Reacts to phone call state broadcasts by reading the state extra, mapping it to a
 * TelephonyManager call state, and stopping unless the mapping succeeds and the
 * "call_gesture_main_switch" preference is on. When the phone rings, it shows a floating StandOut
 * window, but only if DriveActivity is not showing and, on Android M and later, overlay permission
 * has been granted. When the call state returns to idle, it unmutes the ring stream through the
 * CallController's audioManager. The preferences and the controller are reassigned on every
 * broadcast, so the fields only ever hold values built from the latest context.
 */
package pro.eldelia.reciever

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.media.AudioManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.util.Log
import android.preference.PreferenceManager
import pro.eldelia.api_adapter.CallController
import pro.eldelia.ui.main.drive.DriveActivity
import pro.eldelia.ui.service.FloatingStandOut
import wei.mark.standout.StandOutWindow

class IncomingCallReceiver : BroadcastReceiver() {
    val TAG = "Call Reciever"
    lateinit var sharedPreferences: SharedPreferences
    lateinit var callController: CallController

    override fun onReceive(context: Context, intent: Intent) {
        // Opens the default preferences file by name, so values saved through the app's default
        // preference screens are visible here.
        sharedPreferences = context.getSharedPreferences(
            PreferenceManager.getDefaultSharedPreferencesName(context),
            Context.MODE_PRIVATE
        )
        callController = CallController(context)
        Log.d(TAG, "Recevied")
        val bundle = intent.extras
        val state = bundle?.getString(TelephonyManager.EXTRA_STATE)


        // Getting Current call state
        val status = when (state) {
            TelephonyManager.EXTRA_STATE_OFFHOOK -> TelephonyManager.CALL_STATE_OFFHOOK
            TelephonyManager.EXTRA_STATE_IDLE -> TelephonyManager.CALL_STATE_IDLE
            TelephonyManager.EXTRA_STATE_RINGING -> TelephonyManager.CALL_STATE_RINGING
            else -> null
        }

        // Return if detected status is invalid
        if (status == null) {
            // A missing extras bundle or an unrecognised state string both end here; for example,
            // a broadcast without EXTRA_STATE gives a null state and so a null status.
            return
        }



        // The switch defaults to false, so nothing happens until the user has turned the feature
        // on.
        if (!sharedPreferences.getBoolean("call_gesture_main_switch", false)) {
            return
        }

        when (state) {

            // Start the floating layout
            TelephonyManager.EXTRA_STATE_RINGING -> {
                Log.d(TAG, "Ringing")
                val canShowOverlay = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Settings.canDrawOverlays only exists from API 23, hence the version split;
                    // below that, only the activity check applies.
                    !DriveActivity.isActivityShowing && Settings.canDrawOverlays(context)
                } else {
                    !DriveActivity.isActivityShowing
                }

                if(canShowOverlay) {
                    Log.d(TAG, "Intent to Floating detector")
                    StandOutWindow.show(context, FloatingStandOut::class.java, 5555)
                }
            }
            TelephonyManager.EXTRA_STATE_OFFHOOK ->{
                Log.d(TAG, "Answered")
            }
            // Idle follows both ended and unanswered calls, so the unmute runs on every idle
            // broadcast that passes the checks above.
            TelephonyManager.EXTRA_STATE_IDLE -> {
                Log.d(TAG, "Missed")
                // Unmute the ringer stream
                    callController.audioManager.setStreamMute(AudioManager.STREAM_RING, false)
            }
        }
    }
}
