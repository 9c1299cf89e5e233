/*
 * Singleton handler for purchase-history queries. It iterates the records only when the response
 * code is OK and the list is non-null, and it reads or stores nothing from them. Any other
 * response is ignored without a callback.
 */
package pro.eldelia.utils.purchase

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PurchaseHistoryRecord
import com.android.billingclient.api.PurchaseHistoryResponseListener

object PurchaseHistoryListener : PurchaseHistoryResponseListener {
    override fun onPurchaseHistoryResponse(
        billingResult: BillingResult,
        records: MutableList<PurchaseHistoryRecord>?
    ) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK &&
            records != null
        ) {
            for (purchase in records) {
            }
        }

    }
}
