/*
 * Hosts the three-page intro in a ViewPager2 linked to a dots indicator. It also owns two
 * process-wide flags that SecondFragment reads and clears, so each success card reveals only once.
 */
package pro.eldelia.ui.intro

import android.os.Bundle
import android.view.WindowManager
import kotlinx.android.synthetic.main.activity_intro.*
import pro.eldelia.R
import pro.eldelia.ui.BaseActivity

class IntroActivity : BaseActivity() {
    companion object {
        @JvmField
        var isFirstTimeCameraPhoneSuccess = true
        @JvmField
        var isFirstTimeNotificationSuccess = true
    }
    lateinit var myAdapter: ViewPagerFragmentAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_intro)
        myAdapter = ViewPagerFragmentAdapter(this)
        intro_viewpager.adapter = myAdapter
        intro_viewpager.isEnabled = false
        worm_dots_indicator.setViewPager2(intro_viewpager)
        // Clearing translucent status and enabling system bar background drawing lets the window
        // paint its own status bar colour.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Reset on destroy, so a later intro reveals the success cards again.
        isFirstTimeCameraPhoneSuccess = true
        isFirstTimeNotificationSuccess = true
    }

}
