/*
 * Robolectric test of the drive screen's shortcut grid, which is filled from the JSON package list
 * stored under shortcut_list. A tap starts the app, the extra last cell opens ChooseAppActivity,
 * and a long press drops an app from the stored list.
 */
package pro.eldelia.ui.main.drive

import android.view.View
import android.widget.GridView
import android.widget.ImageButton
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pro.eldelia.R
import pro.eldelia.TestSession
import pro.eldelia.appPreferences
import pro.eldelia.installApp

@RunWith(RobolectricTestRunner::class)
class ShortcutFragmentTest {
    @Test
    fun gridShowsSavedAppsThatOpenOnTapAndGoOnLongPress() {
        installApp("com.example.maps")
        installApp("com.example.radio")
        appPreferences().edit().putString("shortcut_list", "[\"com.example.maps\",\"com.example.radio\"]").commit()
        TestSession()
        val activity = Robolectric.buildActivity(DriveActivity::class.java).setup().get()
        shadowOf(activity.mainLooper).idle()
        val grid = activity.findViewById<GridView>(R.id.shortcut_gridView)
        // Each call builds a fresh cell through the adapter, so clicks reach the listeners the
        // adapter sets.
        fun item(position: Int) = grid.adapter.getView(position, null, grid).findViewById<ImageButton>(R.id.shortcut_imageButton)
        // Two saved apps plus the cell after them, which opens ChooseAppActivity, give 3.
        assertEquals(3, grid.adapter.count)

        item(1).performClick()
        assertEquals("com.example.radio", shadowOf(activity).nextStartedActivity.`package`)
        item(2).performClick()
        assertEquals(ChooseAppActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        item(0).performLongClick()
        assertEquals("[\"com.example.radio\"]", appPreferences().getString("shortcut_list", null))
        assertEquals(2, grid.adapter.count)
        item(0).performLongClick()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.shortcut_add_imagebutton).visibility)
        // With the list empty, the add button takes the grid's place.
        assertEquals(View.INVISIBLE, grid.visibility)
    }
}
