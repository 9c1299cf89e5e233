/*
 * Shows up to six app shortcuts in a grid and keeps the chosen package names as a JSON list in
 * shared preferences. onViewCreated sets up the preferences, the icon lookup and the adapter.
 * onResume then reads the saved list and rebuilds the tiles through updateShortcuts, which also
 * appends an add tile or switches to an empty-state button. Tapping a tile opens its app, and
 * long-pressing removes it and saves the shorter list. The add tile and the add button open
 * ChooseAppActivity.
 */
package pro.eldelia.ui.main.drive.shortcut

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import android.widget.ImageButton
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import pro.eldelia.R
import pro.eldelia.model.Shortcut
import pro.eldelia.ui.main.drive.ChooseAppActivity
import pro.eldelia.utils.packagehunter.PackageHunter

class ShortcutFragment : Fragment() {
    val TAG = "ShortcutFragment"

    val gson = Gson()
    /**
     * Tiles shown in the grid, in saved order with an optional add tile at the end. The adapter
     * reads this same list object.
     */
    lateinit var shortcutArrayList: ArrayList<Shortcut>
    /**
     * Package names as saved, index-aligned with the first entries of shortcutArrayList, so one
     * position removes the same app from both.
     */
    lateinit var shortcutPackage : ArrayList<String>
    var adapter: ShortcutAdapter? = null

    lateinit var sharedPreferences: SharedPreferences

    lateinit var packageHunter : PackageHunter


    companion object {
        /**
         * Opens the application with the package name given.
          */
        @JvmStatic
        fun intentToApp(context: Context, packageName: String?){
            // Packages with no launch entry give a null intent and are ignored.
            val pm = context.packageManager
            val intent = pm.getLaunchIntentForPackage(packageName!!)
            if (intent != null) {
                context.startActivity(intent)
            }
        }
    }

    /**
     * Decodes the JSON array stored under the shortcut key, or returns an empty list when nothing
     * is saved yet. Each call builds a new list.
     */
    fun getSavedPackageArrayList() : ArrayList<String> {
        val jsonString = sharedPreferences.getString(getString(R.string.shortcut_preference_key), null)
        return if (jsonString != null) {
            val type = object : TypeToken<ArrayList<String>>() {}.type
            Gson().fromJson(jsonString, type)
        } else {
            ArrayList()
        }
    }



    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.shortcut_include, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Runs after onViewCreated, so the lateinit fields are set. Reloading here picks up any list
     * saved while another screen was in front.
     */
    override fun onResume() {
        super.onResume()

        updateShortcuts(getSavedPackageArrayList())
    }

    /**
     * Must set the preferences, the icon lookup and the tile list before onResume calls
     * updateShortcuts, which uses all three.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {


        sharedPreferences = requireContext().getSharedPreferences(
                getString(R.string.preference_file_key), Context.MODE_PRIVATE)
        packageHunter = PackageHunter(requireContext())

        shortcutArrayList = arrayListOf()
        shortcutPackage = getSavedPackageArrayList()

        val buttonAdd = requireView().findViewById<ImageButton>(R.id.shortcut_add_imagebutton)
        buttonAdd.setOnClickListener {
            val intent = Intent(requireContext(), ChooseAppActivity::class.java)
            startActivity(intent)
        }

        adapter = ShortcutAdapter(requireContext(), shortcutArrayList, object : ShortcutAdapter.OnClickListener{
            override fun onClick(position: Int) {
                // Only the last tile can be the add tile, because updateShortcuts appends it at
                // the end. With 3 apps plus add, size is 4 and only position 3 passes position >
                // 2.
                if (position > shortcutArrayList.size - 2 && shortcutArrayList[position].packagename == "add") {
                    val intent = Intent(requireContext(), ChooseAppActivity::class.java)
                    startActivity(intent)
                }
                Log.d(TAG, position.toString())
                intentToApp(requireContext(), shortcutArrayList[position].packagename)
            }


            override fun onLongClick(position: Int) {
                if (position > shortcutArrayList.size - 2 && shortcutArrayList[position].packagename == "add") {
                    val intent = Intent(requireContext(), ChooseAppActivity::class.java)
                    startActivity(intent)
                }
                else {
                    // Both lists share the index because tiles are built in package order. The add
                    // tile never reaches this branch, since the check above catches it.
                    shortcutArrayList.removeAt(position)
                    shortcutPackage.removeAt(position)
                    // Saves the shortened list as JSON under the same key that
                    // getSavedPackageArrayList reads.
                    with(sharedPreferences.edit()) {
                        this.putString(
                                getString(R.string.shortcut_preference_key), gson.toJson(
                                    shortcutPackage
                                )
                        )
                        this.apply()
                    }
                    updateShortcuts(shortcutPackage)
                }
            }
        })

        val gridView = requireView().findViewById<GridView>(R.id.shortcut_gridView)
        gridView.adapter = adapter

    }

    /**
     * From package name update shortcuts list in UI
     */
    fun updateShortcuts(packages: ArrayList<String>) {

        // Refills the shared tile list in place so the adapter keeps its reference.
        // shortcutPackage is reloaded from preferences, while the tiles come from the packages
        // argument.
        shortcutArrayList.clear()
        shortcutPackage = getSavedPackageArrayList()

        // Starts from the grid-visible state; the branch below switches to the empty-state views
        // when needed.
        requireView().findViewById<TextView>(R.id.add_app_textview).visibility = View.GONE
        requireView().findViewById<ImageButton>(R.id.shortcut_add_imagebutton).visibility = View.GONE
        requireView().findViewById<GridView>(R.id.shortcut_gridView).visibility = View.VISIBLE


        for (packageName in packages) {
            val icon = packageHunter.getIconForPkg(packageName)
            shortcutArrayList.add(Shortcut(packageName, icon))
        }

        // From 1 to 5 apps, a trailing add tile is appended: 3 saved packages give 4 tiles.
        // Exactly 6 apps fill the grid with no add tile.
        if (shortcutArrayList.size < 6 && shortcutArrayList.size != 0) {
            shortcutArrayList.add(Shortcut("add", requireContext().getDrawable(R.drawable.ic_add_circle_48dp)!!))
        }
        else {
            // Reached with 0 apps or more than 6. Both cases show the empty-state text and button
            // and hide the grid.
            if (shortcutArrayList.size != 6) {
                requireView().findViewById<TextView>(R.id.add_app_textview).visibility = View.VISIBLE
                requireView().findViewById<ImageButton>(R.id.shortcut_add_imagebutton).visibility = View.VISIBLE
                requireView().findViewById<GridView>(R.id.shortcut_gridView).visibility = View.INVISIBLE
            }
        }

        // adapter is null only before onViewCreated assigns it, and the ?. operator skips the
        // redraw in that case.
        adapter?.notifyDataSetChanged()
    }
}
