/*
 * The views of activity_intro.xml as properties of the activity, as the Kotlin Android
 * Extensions plugin made them; that plugin does not load in this build.
 */
package kotlinx.android.synthetic.main.activity_intro

import android.app.Activity
import androidx.viewpager2.widget.ViewPager2
import com.calmevel.viewpager2indicator.ViewPager2Indicator
import pro.eldelia.R

val Activity.intro_viewpager: ViewPager2 get() = findViewById(R.id.intro_viewpager)
val Activity.worm_dots_indicator: ViewPager2Indicator get() = findViewById(R.id.worm_dots_indicator)
