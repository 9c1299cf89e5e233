/*
 * Lets the user pick an installed app and saves its package name to shared preferences. onCreate
 * first reads any saved list of shortcut packages. It then loads and filters installed packages on
 * an IO coroutine, sorts them by label, and attaches the adapter on the main thread. A touch
 * listener on the list writes the chosen package name and closes the activity. The name goes
 * either to a single key passed in the intent or onto the JSON list.
 */
package pro.eldelia.ui.main.drive

import android.content.Context
import android.content.SharedPreferences
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pro.eldelia.R
import pro.eldelia.ui.main.drive.shortcut.RVItemClickListener
import pro.eldelia.ui.main.drive.shortcut.RVMainAdapter
import pro.eldelia.utils.packagehunter.PackageHunter
import pro.eldelia.utils.packagehunter.PkgInfo

class ChooseAppActivity : AppCompatActivity() {

    lateinit var pkgInfoArrayList: ArrayList<PkgInfo>
    lateinit var packageHunter: PackageHunter
    lateinit var adapter:RVMainAdapter
    var fromGesture = false
    lateinit var PreferenceKey: String
    val SHORTCUT_GESTURE_FLAG = 12
    lateinit var sharedPreferences: SharedPreferences
    val gson = Gson()
    var pkgArrayList:ArrayList<String>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose_app)
        sharedPreferences = getSharedPreferences(
            getString(R.string.preference_file_key), Context.MODE_PRIVATE
        )
        // This is an equality test on the whole flags value, not a bit test, so any other
        // combination of flags takes the list path. On the gesture path the "preferenceName" extra
        // must be present, or the !! throws.
        if (intent.flags == SHORTCUT_GESTURE_FLAG){
            fromGesture = true
            PreferenceKey = intent.getStringExtra("preferenceName")!!
        }
        packageHunter = PackageHunter(this)
        // The saved list is stored as a JSON string array. When nothing is stored yet, it starts
        // as an empty list, and the first pick creates it.
        val listState = sharedPreferences.getString(getString(R.string.shortcut_preference_key),null)
        if (listState != null){
            val type = object : TypeToken<ArrayList<String?>?>() {}.type
            pkgArrayList = Gson().fromJson<ArrayList<String>>(listState, type)
        }else{
            pkgArrayList = ArrayList()
        }
        // Querying packages and loading each label can be slow, so this runs off the main thread.
        // The rows appear only after it finishes, so clicks can only reach pkgInfoArrayList once
        // it is set.
        lifecycleScope.launch(Dispatchers.IO) {
            val installedApps = ArrayList<PkgInfo>()
            val installedPackages = packageHunter.packageManager.getInstalledPackages(0)
            for (i in installedPackages.indices) {
                val info: PackageInfo = installedPackages[i]
                // Non-"com.android." user apps, plus updated system apps
                if ((!info.packageName.contains("com.android.")
                            && (info.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM) == 0)
                    || (info.applicationInfo.flags and ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
                    val pkgInfo = PkgInfo()
                    pkgInfo.appName = info.applicationInfo.loadLabel(packageHunter.packageManager).toString()
                    pkgInfo.packageName = info.packageName
                    pkgInfo.versionCode = info.versionCode
                    pkgInfo.versionName = info.versionName
                    pkgInfo.lastUpdateTime = info.lastUpdateTime
                    pkgInfo.firstInstallTime = info.firstInstallTime
                    installedApps.add(pkgInfo)
                }
            }
            // String comparison puts capitals first, so "Zoom" sorts before "alarm".
            pkgInfoArrayList = ArrayList(installedApps.sortedBy {
                it.appName
            })
            adapter = RVMainAdapter(this@ChooseAppActivity,pkgInfoArrayList)
            // Views may only be touched on the main thread. The progress bar is hidden and the
            // list shown only once the adapter is attached.
            withContext(Dispatchers.Main) {
                findViewById<RecyclerView>(R.id.app_list_recycleview).adapter = adapter
                findViewById<ProgressBar>(R.id.chooseapp_progressBar).visibility = View.GONE
                findViewById<RecyclerView>(R.id.app_list_recycleview).visibility = View.VISIBLE
            }
        }
        // The layout manager is set at once, before the background load attaches the adapter.
        findViewById<RecyclerView>(R.id.app_list_recycleview).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.app_list_recycleview).layoutManager = LinearLayoutManager(
            this,
            LinearLayoutManager.VERTICAL, false
        )
        findViewById<RecyclerView>(R.id.app_list_recycleview)
            .addOnItemTouchListener(RVItemClickListener(this,object : RVItemClickListener.OnItemClickListener{
                override fun onItemClick(view: View?, position: Int) {
                    if (fromGesture){
                        val edit = sharedPreferences.edit()
                        // The gesture path overwrites one preference with a single package name.
                        edit.putString(PreferenceKey,pkgInfoArrayList[position].packageName)
                        finish()
                        edit.apply()
                    }else{
                        // Picks are appended without a duplicate check, so choosing the same app
                        // twice stores it twice.
                        pkgArrayList?.add(pkgInfoArrayList[position].packageName)
                        val edit = sharedPreferences.edit()
                        edit.putString(getString(R.string.shortcut_preference_key),gson.toJson(pkgArrayList))
                        // finish only schedules the activity's teardown, so apply on the next line
                        // still saves the edit.
                        finish()
                        edit.apply()
                    }
                }
            }))
    }
}
