/*
 * Stand-in for the ratebottomsheet library, which no registry here serves: shows a sheet asking
 * to rate the app once the install time and launch count stored in "rate_bottom_sheet_pref" meet
 * the set conditions. "Rate" opens the app's store page and ends the asking; "Later" waits for
 * the remind interval.
 */
package com.mikhaellopez.ratebottomsheet

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class RateBottomSheetManager(private val context: Context) {

    companion object {
        internal const val PREFERENCES = "rate_bottom_sheet_pref"
        internal const val KEY_REMIND = "pref_rate_remind_interval"
        internal const val KEY_AGREE = "pref_rate_agree_show_dialog"
        private const val DAY = 24L * 60 * 60 * 1000
        private var installDays = 0
        private var launchTimes = 0
        private var remindInterval = 0
        private var showAskBottomSheet = true

        fun setInstallDays(days: Int) = apply { installDays = days }
        fun setLaunchTimes(times: Int) = apply { launchTimes = times }
        fun setRemindInterval(days: Int) = apply { remindInterval = days }
        fun setShowAskBottomSheet(show: Boolean) = apply { showAskBottomSheet = show }
        fun with(context: Context) = RateBottomSheetManager(context)
    }

    fun showRateBottomSheetIfMeetsConditions(fragmentManager: FragmentManager) {
        val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
        val now = System.currentTimeMillis()
        // Nothing in this stub counts launches or records the install time, so
        // pref_rate_cpt_launch_times reads 0 and the install time reads as now. Those two checks
        // therefore pass only when the launch count and install days are set to 0. In the library,
        // the manager's monitor call records both on each launch.
        if (preferences.getBoolean(KEY_AGREE, true)
            && preferences.getInt("pref_rate_cpt_launch_times", 0) >= launchTimes
            && now - preferences.getLong("pref_rate_install_days", now) >= installDays * DAY
            && now - preferences.getLong(KEY_REMIND, 0) >= remindInterval * DAY
        ) {
            RateBottomSheet().apply {
                arguments = Bundle().apply { putBoolean("ask", showAskBottomSheet) }
            }.show(fragmentManager, "rateBottomSheet")
        }
    }
}

/**
 * Asks first whether the user likes the app when "ask" is set, then offers Rate and Later.
 */
class RateBottomSheet : BottomSheetDialogFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val preferences = context.getSharedPreferences(RateBottomSheetManager.PREFERENCES, Context.MODE_PRIVATE)
        val layout = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL; setPadding(48, 48, 48, 48) }
        val message = TextView(context)
        val rate = Button(context)
        val later = Button(context)
        fun offerRating() {
            message.text = "Would you rate the app on the store?"
            rate.text = "Rate"
            later.text = "Later"
            rate.setOnClickListener {
                preferences.edit().putBoolean(RateBottomSheetManager.KEY_AGREE, false).apply()
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.packageName)))
                dismiss()
            }
            later.setOnClickListener {
                preferences.edit().putLong(RateBottomSheetManager.KEY_REMIND, System.currentTimeMillis()).apply()
                dismiss()
            }
        }
        if (requireArguments().getBoolean("ask")) {
            message.text = "Do you like the app?"
            rate.text = "Yes"
            later.text = "No"
            rate.setOnClickListener { offerRating() }
            later.setOnClickListener {
                preferences.edit().putLong(RateBottomSheetManager.KEY_REMIND, System.currentTimeMillis()).apply()
                dismiss()
            }
        } else {
            offerRating()
        }
        layout.addView(message)
        layout.addView(rate)
        layout.addView(later)
        return layout
    }
}
