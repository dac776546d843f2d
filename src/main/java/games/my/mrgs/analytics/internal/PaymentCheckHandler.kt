/*
 * Handles the server's reply to a payment check upload. The reply is parsed as JSON and must have
 * status 200 and a "response" object. It is then wrapped in a PaymentCheck and reported once per
 * product as a trial, subscription or purchase event. Only finished uploads are acted on. The
 * billingName from the constructor goes unchanged into every trial and subscription event. Nothing
 * is tracked unless MRGSAnalytics.getInstance() is an AnalyticsImpl.
 */
package games.my.mrgs.analytics.internal

import androidx.annotation.RestrictTo

import games.my.mrgs.MRGSLog
import games.my.mrgs.MRGSMap
import games.my.mrgs.analytics.MRGSAnalytics
import games.my.mrgs.analytics.internal.events.SubscriptionEvent
import games.my.mrgs.analytics.internal.events.TrialEvent
import games.my.mrgs.internal.MRGSTransferManager

import org.json.JSONObject

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal class PaymentCheckHandler(private val billingName: String) : MRGSTransferManager.MRGSTransferManagerDelegate {

    companion object {
        const val ACTION_GOOGLE_ADD_PAYMENT = "payments_android_add"
        const val ACTION_CATAPPULT_ADD_PAYMENT = "payments_catappult_add"
    }

    override fun uploadFinished(responseObject: String?, uploadInfo: MRGSMap?) {
        if (responseObject == null) {
            // NOTE: No data to handle
            return
        }

        // Any parse failure is logged and turned into null, so the early return below handles it;
        // a reply that isn't a JSON object stops here.
        val response = try {
            JSONObject(responseObject)
        } catch (e: Exception) {
            MRGSLog.d("MRGSAnalytics - payment handler error: $e")
            null
        }

        if (response == null) {
            // NOTE: error occurred while parsing response object
            return
        }

        // optInt gives 0 when "status" is missing or not numeric, so a reply without a status is
        // treated like a failed request.
        if (response.optInt("status") != 200) {
            // NOTE: request failed
            return
        }

        val responseData = response.optJSONObject("response")
        if (responseData == null) {
            MRGSLog.d("MRGSAnalytics trackPurchase failed, cause: response is null.")
            return
        }

        // Exceptions from building the PaymentCheck or from tracking are caught and logged here,
        // so a malformed response does not escape to the transfer manager.
        try {
            val check = PaymentCheck(responseData)
            // Both checks must pass before any event is sent; a check that fails either one is
            // only logged.
            if (!check.shouldSendToAppsflyer) {
                MRGSLog.d("MRGSAnalytics Purchase won't be reported to AppsFlyer from client. It's reported via S2S.")
                return
            }
            if (!check.isFirstClientValidation) {
                MRGSLog.d("MRGSAnalytics trackPurchase was sent before: $check")
                return
            }
            MRGSLog.d("MRGSAnalytics trackPurchase: $check")
            if (check.isSubscription) {
                trackSubscription(check)
            } else {
                trackPurchase(check)
            }
        } catch (e: Exception) {
            MRGSLog.error("MRGSAnalytics trackPurchase failed, cause: ${e.message}", e)
        }
    }

    /**
     * Failed uploads produce no analytics events.
     */
    override fun uploadFailed(params: MRGSMap?, error: String?, uploadInfo: MRGSMap?) {}

    private fun trackSubscription(check: PaymentCheck) {
        val analytics = MRGSAnalytics.getInstance()
        if (analytics is AnalyticsImpl) {
            val validations = check.products
            val transactionId = check.transactionId
            for (product in validations) {
                try {
                    // The trial flag is read from the check, not from the product, so every
                    // product in one check becomes the same kind of event.
                    if (check.isTrialPeriod) {
                        val trialEvent = TrialEvent.newEvent(billingName, transactionId, product)
                        analytics.trackTrial(trialEvent)
                    } else {
                        // Any payment status other than OK is still reported, with success set to
                        // false.
                        val success = check.paymentStatus == PaymentCheck.PaymentStatus.OK
                        val subscriptionEvent = SubscriptionEvent.newEvent(
                            billingName,
                            transactionId,
                            product,
                            success,
                            check.isTestPurchase
                        )
                        analytics.trackSubscription(subscriptionEvent)
                    }
                } catch (e: Exception) {
                    MRGSLog.d("MRGSAnalytics trackSubscription failed: $e")
                }
            }
        }
    }

    private fun trackPurchase(check: PaymentCheck) {
        val analytics = MRGSAnalytics.getInstance()
        if (analytics is AnalyticsImpl) {
            val validations = check.products
            val transactionId = check.transactionId

            // There is no per-product catch here, so an exception ends the loop and is caught in
            // uploadFinished, and later products in the same check are skipped.
            for (product in validations) {
                // Test purchases keep their id, currency and quantity but are reported with a
                // price of 0.0.
                analytics.trackPurchase(
                    product.productId,
                    transactionId,
                    product.currency,
                    product.quantity,
                    if (check.isTestPurchase) 0.0 else product.price
                )
            }
        }
    }
}
