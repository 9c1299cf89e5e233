/*
 * Holds the activity given by requestPhone and, on click, passes it to
 * startInstalledAppDetailsActivity; each sheet gets its own instance.
 */
package pro.eldelia.utils.permission

import android.app.Activity
import android.view.View

import com.marcoscg.dialogsheet.DialogSheet

import pro.eldelia.api_adapter.startInstalledAppDetailsActivity

class PhoneRequestPositiveClickListener constructor(val activity: Activity) : DialogSheet.OnPositiveClickListener {
    override fun onClick(v: View) {
        startInstalledAppDetailsActivity(activity)
    }

}
