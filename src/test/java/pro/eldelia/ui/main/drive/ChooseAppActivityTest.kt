/*
 * Tests ChooseAppActivity, which lists installed user apps and stores the package the user picks.
 * With a preferenceName extra the package is saved under that key; without it, the package is
 * appended to the JSON array in shortcut_list. The start helper installs three apps, waits for the
 * list to fill and lays it out. tapRow then sends a tap to one of the laid-out rows.
 */
package pro.eldelia.ui.main.drive

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pro.eldelia.R
import pro.eldelia.appPreferences
import pro.eldelia.installApp

@RunWith(RobolectricTestRunner::class)
class ChooseAppActivityTest {
    private fun start(intent: Intent): Pair<ChooseAppActivity, RecyclerView> {
        installApp("com.example.radio", "Radio")
        installApp("com.example.maps", "Maps")
        // Installed with FLAG_SYSTEM, so the list must leave it out.
        installApp("com.example.system", "System", ApplicationInfo.FLAG_SYSTEM)
        val activity = Robolectric.buildActivity(ChooseAppActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.app_list_recycleview)
        // The list fills away from the main thread, so this polls up to 200 times, 10 ms apart
        // (about 2 s), idling the looper until the RecyclerView is visible.
        for (i in 0 until 200) {
            shadowOf(activity.mainLooper).idle()
            if (list.visibility == View.VISIBLE) break
            Thread.sleep(10)
        }
        // An exact 320×800 layout turns rows into child views; without it childCount is 0 and
        // tapRow finds nothing.
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 320, 800)
        return activity to list
    }

    private fun tapRow(list: RecyclerView, name: String) {
        // first throws if no laid-out row shows the given name.
        val row = (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.txtvw_appname).text == name }
        val time = SystemClock.uptimeMillis()
        val y = (row.top + row.bottom) / 2f
        // A down and an up at the row's vertical centre, 50 ms apart, form a single tap.
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10f, y, 0))
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 10f, y, 0))
    }

    @Test
    fun listsUserAppsSortedAndAGesturePickStoresUnderItsKey() {
        val intent = Intent(RuntimeEnvironment.getApplication(), ChooseAppActivity::class.java)
            .setFlags(12).putExtra("preferenceName", "shortcut_swipe_left")
        val (activity, list) = start(intent)
        val names = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.txtvw_appname).text.toString() }
        // Maps must come before Radio, so the names are sorted.
        assertTrue(names.indexOf("Maps") in 0 until names.indexOf("Radio"))
        assertTrue("System" !in names)
        tapRow(list, "Maps")
        assertEquals("com.example.maps", appPreferences().getString("shortcut_swipe_left", null))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aShortcutPickIsAppendedToTheList() {
        // The list already holds one package; the pick must be added after it rather than replace
        // it.
        appPreferences().edit().putString("shortcut_list", "[\"com.example.radio\"]").commit()
        val (activity, list) = start(Intent(RuntimeEnvironment.getApplication(), ChooseAppActivity::class.java))
        tapRow(list, "Maps")
        assertEquals("[\"com.example.radio\",\"com.example.maps\"]", appPreferences().getString("shortcut_list", null))
        assertTrue(activity.isFinishing)
    }
}
