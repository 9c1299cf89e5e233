/*
 * Callbacks through which PurchaseUtil and PurchaseDetailsListener report connection, product
 * details, purchase outcomes and ownership checks.
 */
package pro.eldelia.utils.purchase

import com.android.billingclient.api.SkuDetails

interface PurchaseLintener {
    fun onFetchingPurchaseDetails(skuDetails: SkuDetails)
    fun onPurchaseSucces()
    fun onConnnectionCallback(connected: Boolean)
    fun onCheckCompelete(state: Int)

    fun onPurchaseFailed(userCanceled:Boolean)
}
