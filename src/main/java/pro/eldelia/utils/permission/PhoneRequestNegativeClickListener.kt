/*
 * Shared no-op handler for the phone sheet's deny button; clicks do nothing.
 */
package pro.eldelia.utils.permission

import android.view.View

import com.marcoscg.dialogsheet.DialogSheet

object PhoneRequestNegativeClickListener : DialogSheet.OnNegativeClickListener {
    override fun onClick(v: View) {
    }
}
