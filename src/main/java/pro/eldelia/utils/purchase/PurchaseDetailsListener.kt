/*
 * Handles product-detail query results for PurchaseUtil. It acts only on an OK response with a
 * non-null list, and an empty list changes nothing.
 */
package pro.eldelia.utils.purchase

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsResponseListener

class PurchaseDetailsListener(private val util: PurchaseUtil) : SkuDetailsResponseListener {

    override fun onSkuDetailsResponse(
        billingResult: BillingResult,
        skuDetailsList: MutableList<SkuDetails>?
    ) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK
            && skuDetailsList != null
        ) {
            for (skuDetail in skuDetailsList) {
               // This is overwritten on each pass, so the last detail stays stored, while the
               // listener hears about every detail in list order.
               util.skuDetails = skuDetail
               util.mPurchaseLintener.onFetchingPurchaseDetails(skuDetail)
            }
        }
    }

}
