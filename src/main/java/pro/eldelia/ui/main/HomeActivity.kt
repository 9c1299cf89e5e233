/*
 * Runs the home screen. It builds the bottom app bar, records launches for a rate prompt, and
 * shows the purchase state on the upgrade button. On first run it sends the user to the intro.
 * Each mode card checks camera permission first, then the notification listener, then (floating
 * mode only) overlay permission, and opens its screen or asks for whatever is missing. Overlay
 * permission is requested through the system settings screen with DRAW_ON_APPS_REQUEST_CODE, and
 * onActivityResult matches that code to start the floating window on return. The preference
 * buttons all open one settings screen, and the "KeyFlag" extra tells it which section to show.
 */
package pro.eldelia.ui.main

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.MenuItem
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.preference.PreferenceManager

import com.google.android.gms.ads.MobileAds
import com.google.android.material.bottomappbar.BottomAppBar
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.marcoscg.dialogsheet.DialogSheet
import com.mikhaellopez.ratebottomsheet.RateBottomSheetManager

import dagger.hilt.android.AndroidEntryPoint

import java.util.Date

import pro.eldelia.R
import pro.eldelia.api_adapter.goToNotificationSetting
import pro.eldelia.api_adapter.isNotificationServiceRunning
import pro.eldelia.ui.intro.IntroActivity
import pro.eldelia.ui.main.drive.DriveActivity
import pro.eldelia.ui.main.preference.SettingsActivity
import pro.eldelia.ui.service.FloatingStandOut
import pro.eldelia.utils.permission.PermissionUtilis

import wei.mark.standout.StandOutWindow

/**
 * Hilt entry point. The purchaseViewModel used in onCreate is reached through the
 * Hilt_HomeActivity base class.
 */
@AndroidEntryPoint
class HomeActivity : Hilt_HomeActivity() {

    /**
     * Links the overlay settings request in the floating card to its handling in onActivityResult,
     * so both places must use the same value.
     */
    val DRAW_ON_APPS_REQUEST_CODE = 100

    /**
     * Assigned early in onCreate. Reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var sharedPreferences: SharedPreferences


    /**
     * Shows the about dialog as a fragment under the "ABOUT_FRAGMENT" tag. The passed menu item is
     * not used.
     */
    fun aboutMenuOnClick(item: MenuItem) {

        val dialog = AboutFragment()
        dialog.show(supportFragmentManager, "ABOUT_FRAGMENT")

    }

    fun feedbackOnClick(item: MenuItem) {
        // ACTION_SENDTO with a mailto URI limits the handlers to email apps, and the chooser lets
        // the user pick one each time.
        val intent = Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "feedback@mail.example", null))
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_title))
        intent.putExtra(Intent.EXTRA_TEXT, "")
        startActivity(Intent.createChooser(intent, "Send email..."))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result code is not checked. Instead, Settings.canDrawOverlays is read again, so
        // leaving the settings screen with back still starts the window if the permission was
        // granted.
        if (requestCode == DRAW_ON_APPS_REQUEST_CODE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.canDrawOverlays(this)) {
                    startFloatingWindow()
                }
            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_home)
        MobileAds.initialize(this)

        // A named private file that holds isFirstRun. It is separate from the default preferences
        // that the calls below fill.
        sharedPreferences = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE)


        // Defaults never overwrite values the user already set. They go to the default preferences,
        // not the file opened above. The first call sets the shared "defaults set" flag, so the
        // second reads its file again.
        PreferenceManager.setDefaultValues(this, R.xml.music_preference, false)
        PreferenceManager.setDefaultValues(this, R.xml.call_preference, true)

        val bottomAppBar = findViewById<BottomAppBar>(R.id.main_bottomAppBar)
        // Clearing the menu first stops inflateMenu from adding a second copy of the items to
        // whatever the bar already holds.
        bottomAppBar.menu.clear()
        bottomAppBar.inflateMenu(R.menu.bottom_appbar_menu)


        // A separate private file that holds the rate prompt's install time and launch counter,
        // which this method writes by hand below.
        val rateBottomSheetPreferences = getSharedPreferences("rate_bottom_sheet_pref", Context.MODE_PRIVATE)

        RateBottomSheetManager.setInstallDays(3)
                .setLaunchTimes(3)
                .setRemindInterval(1)
                .setShowAskBottomSheet(false)


        // A stored 0 means no install time has been saved yet. Only the first launch writes the
        // timestamp, and later launches keep it.
        if (rateBottomSheetPreferences.getLong("pref_rate_install_days", 0) == 0L) {
            val date = Date()
            rateBottomSheetPreferences.edit()
                    .putLong("pref_rate_install_days", date.time)
                    .apply()
        }

        // Increment launch times
        var launchTimes = rateBottomSheetPreferences.getInt("pref_rate_cpt_launch_times", 0)
        // Runs on every onCreate, recreation included. For example, a counter at 2 becomes 3,
        // which matches the launch count of 3 set above.
        rateBottomSheetPreferences.edit()
                .putInt("pref_rate_cpt_launch_times", ++launchTimes)
                .apply()

        // Called after both values are written, so the conditions check sees the current launch.
        RateBottomSheetManager
                .with(applicationContext)
                .showRateBottomSheetIfMeetsConditions(supportFragmentManager)


        // Observing with this activity as owner ties updates to its lifecycle. Each emitted value
        // sets both the text and the clickability, so the button always matches the latest state.
        purchaseViewModel.isProLiveData.observe(this, Observer { isPro ->

            if (isPro) {
                findViewById<MaterialButton>(R.id.unlock_pro).text =
                    resources.getString(R.string.you_are_pro)
                findViewById<MaterialButton>(R.id.unlock_pro).isClickable = false
            } else {
                findViewById<MaterialButton>(R.id.unlock_pro).text =
                    getString(R.string.upgrade_to_pro)
                findViewById<MaterialButton>(R.id.unlock_pro).isClickable = true
            }

        })

        // A missing key reads as true, so a fresh install goes to the intro, and this class only
        // reads the flag. finish() does not return from onCreate, so the listeners below are still
        // attached.
        if (sharedPreferences.getBoolean("isFirstRun", true)) {
            startActivity(Intent(this, IntroActivity::class.java))
            finish()
        }

        findViewById<MaterialButton>(R.id.unlock_pro).setOnClickListener {

            purchaseViewModel.launchGooglePurchase(this)

        }


        findViewById<MaterialCardView>(R.id.to_drive_mode_material_card).setOnClickListener {

            // Camera permission is checked before the notification listener. With both missing,
            // the first tap requests the camera and only a later tap shows the notification
            // dialog.
            if (PermissionUtilis.checkForCameraPermission(this) && isNotificationServiceRunning(this)) {
                val intent = Intent(this, DriveActivity::class.java)
                startActivity(intent)
            } else if (!PermissionUtilis.checkForCameraPermission(this)) {
                PermissionUtilis.requestCamera(this)
            } else if(!isNotificationServiceRunning(this)) {

                // The negative button only dismisses the dialog. The positive button opens
                // notification access settings through goToNotificationSetting.
                DialogSheet(this)
                    .setTitle(getString(R.string.notification_permission_title))
                    .setMessage(getString(R.string.notification_permission_text))
                    .setButtonsColorRes(R.color.colorPrimary)
                    .setNegativeButton(R.string.alert_dialogue_deny) {}
                    .setPositiveButton(R.string.alert_dialogue_enable) {
                        goToNotificationSetting(this)
                    }
                    .show()

            }
        }

        findViewById<MaterialCardView>(R.id.to_floating_mode_material_card).setOnClickListener {
            if (PermissionUtilis.checkForCameraPermission(this) && isNotificationServiceRunning(this)) {
                // The overlay check runs from SDK 23 on. Below 23, the window starts directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Without the permission, the window starts only once the settings screen
                    // returns and onActivityResult finds the permission granted.
                    if (!Settings.canDrawOverlays(this)) {
                        DialogSheet(this).setTitle(getString(R.string.permission_required_title))
                            .setMessage(getString(R.string.draw_over_app_permission))
                            .setNegativeButton(R.string.alert_dialogue_deny) {}
                            .setColoredNavigationBar(true)
                            .setButtonsColorRes(R.color.colorPrimary)
                            .setPositiveButton(R.string.alert_dialogue_enable) {
                                // The "package:" URI opens the settings screen directly at this
                                // app's own entry.
                                val intent = Intent(
                                    Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse(
                                        "package:"
                                                + packageName
                                    )
                                )
                                startActivityForResult(
                                    intent,
                                    DRAW_ON_APPS_REQUEST_CODE
                                )
                            }
                            .show()
                    } else {
                        startFloatingWindow()
                    }
                } else {
                    startFloatingWindow()
                }


            } else if (!PermissionUtilis.checkForCameraPermission(this)) {
                PermissionUtilis.requestCamera(this)
            } else if(!isNotificationServiceRunning(this)) {

                DialogSheet(this)
                    .setTitle(getString(R.string.notification_permission_title))
                    .setMessage(getString(R.string.notification_permission_text))
                    .setButtonsColorRes(R.color.colorPrimary)
                    .setNegativeButton(R.string.alert_dialogue_deny) {}
                    .setPositiveButton(R.string.alert_dialogue_enable) {
                        goToNotificationSetting(this)
                    }
                    .show()

            }
        }

        findViewById<MaterialButton>(R.id.call_preference_button).setOnClickListener {
            // From API 26 on, answering calls needs its own permission besides CALL_PHONE
            val hasCallPermission = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Both permissions must be granted. If either is missing,
                // PermissionUtilis.requestPhone is called and the settings screen is not opened.
                ContextCompat.checkSelfPermission(this, Manifest.permission.ANSWER_PHONE_CALLS) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED
            } else {
                ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED
            }
            if (hasCallPermission) {
                val intent = Intent(this, SettingsActivity::class.java)
                // KeyFlag 1 is sent for the call section. The music button sends 0 and the drive
                // button sends 2.
                intent.putExtra("KeyFlag", 1)
                startActivity(intent)
            } else {
                PermissionUtilis.requestPhone(this)
            }
        }

        findViewById<MaterialButton>(R.id.music_preference_button).setOnClickListener {
            val intent = Intent(this, SettingsActivity::class.java)
            intent.putExtra("KeyFlag", 0)
            startActivity(intent)
        }

        findViewById<MaterialButton>(R.id.drive_preference_button).setOnClickListener {
            val intent = Intent(this, SettingsActivity::class.java)
            intent.putExtra("KeyFlag", 2)
            startActivity(intent)
        }

        findViewById<MaterialButton>(R.id.floating_preference_button).setOnClickListener {

            // This button opens no screen and only shows a short toast.
            Toast.makeText(this, getString(R.string.coming_soon), Toast.LENGTH_SHORT).show()

        }

    }


    /**
     * Shared by both overlay paths of the floating card and by onActivityResult.
     */
    fun startFloatingWindow() {

        // FloatingStandOut.isRuning prevents showing a second window. The window is shown with id
        // 0 through StandOutWindow.show.
        if (!FloatingStandOut.isRuning) {
            StandOutWindow.show(this, FloatingStandOut::class.java, 0)
        } else {
            Toast.makeText(this, "already running", Toast.LENGTH_SHORT).show()
        }

    }

}
