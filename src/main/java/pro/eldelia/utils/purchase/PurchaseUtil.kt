/*
 * Wraps a Play Billing client for the single in-app product "pro", keeps a "pro" ownership flag in
 * the default shared preferences, and reports each outcome through a PurchaseLintener.
 * Construction builds the client with this class as its purchase-update listener and starts the
 * connection, which is reported through onConnnectionCallback. New purchases arrive in
 * onPurchasesUpdated and are acknowledged before the flag is set. checkForPurchase rereads the
 * owned purchases on an IO coroutine and rewrites the flag from each one's raw state.
 */
package pro.eldelia.utils.purchase

import android.app.Application
import android.content.SharedPreferences
import android.util.Log

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.google.firebase.crashlytics.FirebaseCrashlytics

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

import org.json.JSONObject

class PurchaseUtil(
    var application: Application,
    purchaseLintener: PurchaseLintener
) : PurchasesUpdatedListener {

    val TAG ="PurchaseUtil"

    lateinit var mPurchaseLintener: PurchaseLintener

    lateinit var billingClient: BillingClient

    var skuDetails: SkuDetails? = null
    /**
     * Passed to onCheckCompelete when an owned purchase's raw state is 0.
     */
    val PURCHASED = 1

    init {
        billingClient = BillingClient.newBuilder(application)
            .enablePendingPurchases()
            .setListener(this).build()
        mPurchaseLintener = purchaseLintener
        // The listener hears true only on an OK setup and false on a disconnect, and a setup
        // finishing with any other code produces no callback.
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingServiceDisconnected() {
                mPurchaseLintener.onConnnectionCallback(false)
            }

            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    mPurchaseLintener.onConnnectionCallback(true)
                }
            }
        })
    }

    /**
     * The Main dispatcher keeps checkForPurchase's listener calls on the main thread, and only the
     * query itself moves to IO.
     */
    val parentJob = Job()
    val coroutineScope = CoroutineScope(Dispatchers.Main + parentJob)

    override fun onPurchasesUpdated(
        billingResult: BillingResult,
        purchases: MutableList<Purchase>?
    ) {
        Log.d(TAG, "onPurchasesUpdated")
        FirebaseCrashlytics.getInstance().log(TAG + " : " + "onPurchasesUpdated")
        // A null list with an OK code falls through to the final else and is reported as a
        // non-cancelled failure.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK
            && purchases != null
        ) {

            for (purchase in purchases) {
                // Pending purchases are skipped entirely in this call: no acknowledgment, no flag,
                // no callback.
                val pending: Boolean = purchase.purchaseState == Purchase.PurchaseState.PENDING
                if(!pending){
                    // Already-acknowledged purchases are skipped too, so they produce no success
                    // callback here.
                    if (!purchase.isAcknowledged) {

                        val params = AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.purchaseToken)
                            .build()


                        // The flag and the success callback wait for the acknowledgment, and a
                        // non-OK acknowledgment result is dropped with no listener call.
                        billingClient.acknowledgePurchase(params) {
                            if (it.responseCode == BillingClient.BillingResponseCode.OK) {
                                sharedPreferences?.edit()!!.putBoolean("pro", true)
                                    .apply()
                                Log.d(TAG, "Purchase acknowledge")
                                FirebaseCrashlytics.getInstance().log(TAG + " : " + "Purchase acknowledge")
                                mPurchaseLintener.onPurchaseSucces()
                            }
                        }

                    }
                }

            }
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            // Handle an error caused by a user cancelling the purchase flow.
            mPurchaseLintener.onPurchaseFailed(true)
        } else {
            // Handle any other error codes.
            val message = "Purchase failed + " + billingResult.debugMessage
            Log.d(TAG, message)
            FirebaseCrashlytics.getInstance().log(TAG + " : " + message)
            mPurchaseLintener.onPurchaseFailed(false)
        }
    }

    /**
     * Assigned by the init block below during construction, before any acknowledgment or check
     * callback can write the flag.
     */
    private var sharedPreferences: SharedPreferences? = null

    init {
        sharedPreferences =
            androidx.preference.PreferenceManager.getDefaultSharedPreferences(application)
    }


    /**
     * This suspends until the IO query finishes, then handles the results on the main thread. A
     * null purchases list writes nothing and calls no listener. With several purchases, the last
     * one decides the stored flag: a state of 0 followed by any other value leaves "pro" false,
     * and the listener receives 1 and then 0.
     */
    fun checkForPurchase() = coroutineScope.launch {
        val result = checkForPurchaseDeffers().await()

        /**
         * Every owned purchase sets the pro flag: enabled when its raw
         * purchase state is 0 (purchased), disabled otherwise.
         * */

        result.purchasesList?.let {
            for (purchase in it) {
                // Reads purchaseState from the raw JSON rather than the Purchase object. getString
                // throws if the key is absent, and toInt throws if the value is not numeric.
                val state = JSONObject(purchase.originalJson).getString("purchaseState").toInt()
                Log.d(TAG, "Purchase state : " + state)
                FirebaseCrashlytics.getInstance().log(TAG + " : " + "Purchase state : " + state)
                Log.d(TAG, "Purchase developer : " + purchase.developerPayload)
                FirebaseCrashlytics.getInstance()
                    .log(TAG + " : " + "Purchase developer : " + purchase.developerPayload)
                if (state == 0) {
                    sharedPreferences?.edit()!!.putBoolean("pro", true)
                        .apply()
                    mPurchaseLintener.onCheckCompelete(PURCHASED)
                } else {
                    sharedPreferences?.edit()!!.putBoolean("pro", false)
                        .apply()
                    // getState ignores its argument and returns 0, so a non-purchased item reports
                    // 0, set against PURCHASED's 1.
                    mPurchaseLintener.onCheckCompelete(getState(0))
                }
            }
        }
    }

    /**
     * Asks billing for the pro product's details; PurchaseDetailsListener hands them on.
     */
    fun getPurchaseDetails() {
        // Queries the in-app product id "pro". The response arrives asynchronously in
        // PurchaseDetailsListener, which stores it in skuDetails.
        val params = SkuDetailsParams.newBuilder()
            .setSkusList(listOf("pro"))
            .setType(BillingClient.SkuType.INAPP)
            .build()
        billingClient.querySkuDetailsAsync(params, PurchaseDetailsListener(this))
    }

    private fun getState(state: Int): Int {
        return 0
    }

    /**
     * Runs the blocking queryPurchases call on Dispatchers.IO as a child of parentJob, so
     * cancelling that job also cancels the query's coroutine.
     */
    private fun checkForPurchaseDeffers(): Deferred<Purchase.PurchasesResult> {
        return coroutineScope.async(Dispatchers.IO) {
            billingClient.queryPurchases(BillingClient.SkuType.INAPP)
        }
    }
}
