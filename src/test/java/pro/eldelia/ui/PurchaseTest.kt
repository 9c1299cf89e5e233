/*
 * Exercises the pro purchase flow on HomeActivity through purchaseViewModel.purchaseUtil. It
 * covers the unlock_pro button's text and click, product details arriving through
 * PurchaseDetailsListener, and purchase updates that fail. Each test starts the activity and feeds
 * billing callbacks by hand. It idles the main looper so posted work runs before the button or the
 * stored "pro" flag is read.
 */
package pro.eldelia.ui

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.SkuDetails
import com.google.android.material.button.MaterialButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pro.eldelia.R
import pro.eldelia.appPreferences
import pro.eldelia.settings
import pro.eldelia.ui.main.HomeActivity
import pro.eldelia.utils.purchase.PurchaseDetailsListener

@RunWith(RobolectricTestRunner::class)
class PurchaseTest {
    @Before
    fun notFirstRun() {
        appPreferences().edit().putBoolean("isFirstRun", false).commit()
    }

    /**
     * setup() runs create, start and resume; the idle then runs whatever those steps posted.
     */
    private fun start(): HomeActivity {
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        shadowOf(activity.mainLooper).idle()
        return activity
    }

    /**
     * A result carrying only a response code, which is all the callbacks under test read here.
     */
    private fun result(code: Int) = BillingResult.newBuilder().setResponseCode(code).build()

    @Test
    fun unpaidTheButtonOffersProAndBuysNothingWithoutProductDetails() {
        val activity = start()
        val button = activity.findViewById<MaterialButton>(R.id.unlock_pro)
        assertEquals(activity.getString(R.string.upgrade_to_pro), button.text)
        button.performClick()
        assertNull(shadowOf(activity).nextStartedActivity)

        val util = activity.purchaseViewModel.purchaseUtil
        // With nothing bought, checkForPurchase leaves the stored pro flag false.
        util.checkForPurchase()
        shadowOf(activity.mainLooper).idle()
        assertFalse(settings().getBoolean("pro", false))

        // The JSON gives the fields needed for a SkuDetails whose sku is "pro".
        PurchaseDetailsListener(util).onSkuDetailsResponse(result(BillingClient.BillingResponseCode.OK),
            mutableListOf(SkuDetails("{\"productId\":\"pro\",\"type\":\"inapp\",\"title\":\"Pro\",\"price\":\"1\"}")))
        assertEquals("pro", util.skuDetails!!.sku)
        // Even with product details loaded, a click starts no activity.
        button.performClick()
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun storedProFlagShowsYouArePro() {
        settings().edit().putBoolean("pro", true).commit()
        val activity = start()
        // Fires the listener's completion callback by hand with 1; together with the stored flag
        // this must leave the button showing you_are_pro and not clickable.
        activity.purchaseViewModel.purchaseUtil.mPurchaseLintener.onCheckCompelete(1)
        shadowOf(activity.mainLooper).idle()
        val button = activity.findViewById<MaterialButton>(R.id.unlock_pro)
        assertEquals(activity.getString(R.string.you_are_pro), button.text)
        assertFalse(button.isClickable)
    }

    @Test
    fun cancelledOrFailedPurchaseLeavesTheAppUnpaid() {
        val activity = start()
        val util = activity.purchaseViewModel.purchaseUtil
        // A user cancel and an error both arrive with a null purchase list; neither may set the
        // pro state or the stored flag.
        util.onPurchasesUpdated(result(BillingClient.BillingResponseCode.USER_CANCELED), null)
        util.onPurchasesUpdated(result(BillingClient.BillingResponseCode.ERROR), null)
        shadowOf(activity.mainLooper).idle()
        assertEquals(false, activity.purchaseViewModel.isProLiveData.value)
        assertEquals(activity.getString(R.string.upgrade_to_pro),
            activity.findViewById<MaterialButton>(R.id.unlock_pro).text)
        assertFalse(settings().getBoolean("pro", false))
    }
}
