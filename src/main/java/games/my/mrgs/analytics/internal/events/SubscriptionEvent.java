/*
 * Captures one subscription purchase as the fixed set of fields that toMap sends as an AppsFlyer
 * event. Two factories lead to two private constructors. The current one validates its arguments
 * and reads a PaymentCheck.Product; the deprecated one picks fields out of a nested post-params
 * map, with empty strings as fallbacks. Both zero the revenue for a free trial, and every field is
 * final once built.
 */
package games.my.mrgs.analytics.internal.events;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGSMap;
import games.my.mrgs.analytics.internal.PaymentCheck;
import games.my.mrgs.internal.MapUtils;
import games.my.mrgs.internal.utils.Preconditions;

import java.util.Map;
import java.util.TreeMap;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class SubscriptionEvent extends AppsFlyerEvent {

    /**
     * Keys of the deprecated post-params map. billing and transactionId sit at the top level,
     * while productIdentifier, localeIdentifier, price and offerPrice sit inside the nested
     * product map.
     */
    private static final String J_BILLING = "billing";
    private static final String J_TRANSACTION_ID = "transactionId";

    private static final String J_PRODUCT = "product";
    private static final String J_SUBSCRIPTION_ID = "productIdentifier";
    private static final String J_CURRENCY = "localeIdentifier";

    private static final String J_REVENUE = "price";
    private static final String J_REVENUE_WITH_DISCOUNT = "offerPrice";

    private final String method;
    private final String subscriptionId;
    private final String transactionId;

    private final String currencyCode;
    private final float revenue;

    private final boolean isNewSubscription;

    @Deprecated
    @NonNull
    public static SubscriptionEvent newEvent(MRGSMap postParams, boolean isNewSubscription, boolean checkOfferPrice, boolean isFreeTrial)
            throws IllegalArgumentException {
        // Only a null or empty map is rejected here. A map missing individual keys still builds an
        // event with empty strings and zero revenue.
        if (postParams == null || postParams.isEmpty()) {
            throw new IllegalArgumentException("post params cannot be null or empty");
        }

        return new SubscriptionEvent(postParams, isNewSubscription, checkOfferPrice, isFreeTrial);
    }

    @NonNull
    public static SubscriptionEvent newEvent(@NonNull String billingName,
                                             @NonNull String transactionId,
                                             @NonNull PaymentCheck.Product product,
                                             boolean isNewSubscription, boolean isFreeTrial) throws IllegalArgumentException {
        // Empty billing or transaction ids fail here, before construction, so this path never
        // yields the empty strings the deprecated path can.
        Preconditions.checkStringNotEmpty(billingName, "billingName cannot be null or empty.");
        Preconditions.checkStringNotEmpty(transactionId, "transactionId cannot be null or empty.");
        Preconditions.checkNotNull(product, "product cannot be null.");
        return new SubscriptionEvent(billingName, transactionId, product, isNewSubscription, isFreeTrial);
    }

    private SubscriptionEvent(@NonNull String method,
                              @NonNull String transactionId,
                              @NonNull PaymentCheck.Product product,
                              boolean isNewSubscription, boolean isFreeTrial) {
        this.method = method;
        this.transactionId = transactionId;
        this.isNewSubscription = isNewSubscription;

        subscriptionId = product.getProductId();
        currencyCode = product.getCurrency();
        // A free trial reports zero revenue whatever the product price; otherwise the price is
        // cast to float.
        revenue = isFreeTrial ? 0 : (float) product.getPrice();
    }

    private SubscriptionEvent(@NonNull MRGSMap postParams, boolean isNewSubscription, boolean checkOfferPrice, boolean isFreeTrial) {
        method = MapUtils.get(postParams, J_BILLING, "");
        transactionId = MapUtils.get(postParams, J_TRANSACTION_ID, "");

        MRGSMap jProduct = MapUtils.get(postParams, J_PRODUCT, new MRGSMap());
        subscriptionId = MapUtils.get(jProduct, J_SUBSCRIPTION_ID, "");
        currencyCode = MapUtils.get(jProduct, J_CURRENCY, "");
        this.isNewSubscription = isNewSubscription;

        if (isFreeTrial) {
            revenue = 0;
        } else {
            Object revenueObject;

            // With checkOfferPrice set, the price is read from product.offerPrice.price instead of
            // product.price, and a missing offerPrice map yields null and so revenue 0. For
            // example, product {price: 4.99, offerPrice: {price: 1.99}} gives 1.99 with the flag
            // and 4.99 without it.
            if (checkOfferPrice) {
                MRGSMap jProductWithOffer = MapUtils.get(jProduct, J_REVENUE_WITH_DISCOUNT, new MRGSMap());
                revenueObject = MapUtils.get(jProductWithOffer, J_REVENUE, null);
            } else {
                revenueObject = MapUtils.get(jProduct, J_REVENUE, null);
            }

            // The price may arrive as a number or as text. Integer 5 becomes 5.0 and the string
            // "2.5" becomes 2.5, while any other type or a missing value gives 0. A string that is
            // not a number makes Float.parseFloat throw NumberFormatException out of the
            // constructor.
            if (revenueObject instanceof Integer) {
                revenue = ((Integer) revenueObject).floatValue();
            } else if (revenueObject instanceof Float) {
                revenue = ((Float) revenueObject);
            } else if (revenueObject instanceof Double) {
                revenue = ((Double) revenueObject).floatValue();
            } else if (revenueObject instanceof String) {
                revenue = Float.parseFloat((String) revenueObject);
            } else {
                revenue = 0;
            }
        }
    }

    @NonNull
    public String getMethod() {
        return method;
    }

    @NonNull
    public String getSubscriptionId() {
        return subscriptionId;
    }

    @NonNull
    public String getTransactionId() {
        return transactionId;
    }

    @NonNull
    public String getCurrencyCode() {
        return currencyCode;
    }

    public float getRevenue() {
        return revenue;
    }

    public boolean isNewSubscription() {
        return isNewSubscription;
    }

    @Override
    @NonNull
    public Map<String, Object> toMap() {
        // TreeMap keeps the keys in sorted order. Revenue goes out as a boxed Float,
        // new_subscription as a Boolean, and transactionId is reported as af_order_id.
        Map<String, Object> event = new TreeMap<>();
        event.put("subscription_method", method);
        event.put("af_subscription_id", subscriptionId);
        event.put("new_subscription", isNewSubscription);
        event.put("af_currency", currencyCode);
        event.put("af_revenue", revenue);
        event.put("af_order_id", transactionId);
        return event;
    }

    @NonNull
    @Override
    public String toString() {
        return "SubscriptionEvent{" +
                "method='" + method + '\'' +
                ", subscriptionId='" + subscriptionId + '\'' +
                ", transactionId='" + transactionId + '\'' +
                ", currencyCode='" + currencyCode + '\'' +
                ", revenue=" + revenue +
                ", isNewSubscription=" + isNewSubscription +
                '}';
    }
}
