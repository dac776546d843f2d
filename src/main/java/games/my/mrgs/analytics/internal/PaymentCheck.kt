package games.my.mrgs.analytics.internal

import androidx.annotation.RestrictTo
import org.json.JSONObject

/**
 * The MRGS back end's check of a purchase (the "response" of its reply to a payment action):
 * {"transactionId", "paymentStatus", "subscription", "trialPeriod", "testPurchase",
 * "sendToAppsflyer", "firstClientValidation", "products": [{"productId", "currency", "quantity",
 * "price"}]}. A missing required key throws JSONException.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
class PaymentCheck(json: JSONObject) {

    enum class PaymentStatus { OK, FAILED }

    class Product(
        val productId: String,
        val currency: String,
        val quantity: Int,
        val price: Double
    ) {
        override fun toString() = "Product(productId=$productId, currency=$currency, quantity=$quantity, price=$price)"
    }

    val transactionId: String = json.getString("transactionId")
    val paymentStatus: PaymentStatus =
        if (json.optString("paymentStatus") == "ok") PaymentStatus.OK else PaymentStatus.FAILED
    val isSubscription: Boolean = json.optBoolean("subscription")
    val isTrialPeriod: Boolean = json.optBoolean("trialPeriod")
    val isTestPurchase: Boolean = json.optBoolean("testPurchase")

    /** False when the back end reports the purchase to AppsFlyer itself (S2S). */
    val shouldSendToAppsflyer: Boolean = json.optBoolean("sendToAppsflyer")
    val isFirstClientValidation: Boolean = json.optBoolean("firstClientValidation")
    val products: List<Product> = json.getJSONArray("products").let { array ->
        (0 until array.length()).map { index ->
            val product = array.getJSONObject(index)
            Product(
                product.getString("productId"),
                product.getString("currency"),
                product.optInt("quantity", 1),
                product.getDouble("price")
            )
        }
    }

    override fun toString() =
        "PaymentCheck(transactionId=$transactionId, status=$paymentStatus, subscription=$isSubscription, " +
            "trial=$isTrialPeriod, test=$isTestPurchase, products=$products)"
}
