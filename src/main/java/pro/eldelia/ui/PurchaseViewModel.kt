/*
 * Tracks whether the user owns the premium upgrade and when an ad should be shown, and exposes
 * both as LiveData. On creation it builds a PurchaseUtil. Once billing connects, the listener asks
 * it to check owned purchases and fetch product details. Every purchase result or completed check
 * re-reads the stored "pro" flag rather than trusting the callback's arguments.
 */
package pro.eldelia.ui

import android.app.Activity
import android.app.Application
import android.content.Context
import android.util.Log

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import android.preference.PreferenceManager

import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.SkuDetails

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import pro.eldelia.utils.purchase.PurchaseLintener
import pro.eldelia.utils.purchase.PurchaseUtil

class PurchaseViewModel constructor(application: Application) : AndroidViewModel(application) {

    lateinit var purchaseUtil : PurchaseUtil
    var mApplication = application
    val TAG = "PurchaseViewModel"

    val _isProLiveData = MutableLiveData<Boolean>()
    val _showAdLiveData = MutableLiveData<Boolean>()
    val isProLiveData: LiveData<Boolean> = _isProLiveData
    val showAdLiveData: LiveData<Boolean> = _showAdLiveData

    val maxGestureToShowAd: Int = 15
    var gestureCount = 0

    init{

        // purchaseUtil is assigned here, before any callback can run, so the listener's uses of it
        // and launchGooglePurchase find it initialised.
        purchaseUtil  = PurchaseUtil(application,  object : PurchaseLintener {
            override fun onPurchaseSucces() {
                checkIfPro()
            }

            override fun onPurchaseFailed(userCancelled: Boolean) {
                checkIfPro()
            }

            override fun onCheckCompelete(productCount: Int) {
                checkIfPro()
            }

            override fun onFetchingPurchaseDetails(skuDetails: SkuDetails) {
            }

            override fun onConnnectionCallback(connected: Boolean) {
                // Once billing is connected, look up owned purchases and the premium product details
                if (connected) {
                    purchaseUtil.checkForPurchase()
                    purchaseUtil.getPurchaseDetails()
                }
            }

        } )

    }

    /**
     * Reads the "pro" key from the app's default shared preferences, falling back to false when
     * the key is absent. postValue lets this run from any thread, including billing callbacks.
     */
    fun checkIfPro() : Boolean{
        var isPro = false
        mApplication?.let {
            val sharedPreferences = it.getSharedPreferences(
                PreferenceManager.getDefaultSharedPreferencesName(it),
                Context.MODE_PRIVATE
            )
            isPro = sharedPreferences.getBoolean(
                "pro",
                false
            )
        }
        _isProLiveData.postValue(isPro)
        return isPro
    }

    fun interactNumberIncreaseToShowAds(){

        // Pro users never advance the counter, so they never trigger an ad. Each call also
        // refreshes isProLiveData.
        if(checkIfPro()){
            return
        }

        Log.d(TAG, "interactNumberIncreaseToShowAds: ${gestureCount}")
        gestureCount++

        if(gestureCount==maxGestureToShowAd){
            Log.d(TAG, "interactNumberIncreaseToShowAds: equal")
            gestureCount=0
            CoroutineScope(Dispatchers.Main).launch {
                // Setting value must happen on the main thread, hence the Main dispatcher. Only
                // true is ever set here.
                _showAdLiveData.value = true
            }
        }

    }


    fun launchGooglePurchase(activity: Activity){
        Log.d(purchaseUtil.TAG, "startPurchase: ${purchaseUtil.skuDetails?.title}")
        // Nothing to buy until the product details have been fetched
        purchaseUtil.skuDetails?.let { skuDetails ->
            val flowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .build()
            // The returned response code is only logged and is not acted on here.
            val responseCode = purchaseUtil.billingClient.launchBillingFlow(activity, flowParams).responseCode
            Log.d(purchaseUtil.TAG, "startPurchase: $responseCode")
        }
    }



}
