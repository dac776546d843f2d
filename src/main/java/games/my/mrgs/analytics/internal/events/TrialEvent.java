/*
 * Describes the start of a free trial as an AppsFlyer event with the same fields as a
 * subscription, except that revenue is always zero and there is no new-subscription flag. The
 * validated factory takes a PaymentCheck.Product, while the deprecated one reads a nested
 * post-params map with empty-string fallbacks. toMap then builds the payload that is sent.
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
public class TrialEvent extends AppsFlyerEvent {

    /**
     * Same key layout as the subscription event: billing and transactionId at the top level,
     * productIdentifier and localeIdentifier inside the nested product map. No price key is read
     * here.
     */
    private static final String J_BILLING = "billing";
    private static final String J_TRANSACTION_ID = "transactionId";

    private static final String J_PRODUCT = "product";
    private static final String J_SUBSCRIPTION_ID = "productIdentifier";
    private static final String J_CURRENCY = "localeIdentifier";

    private final String method;
    private final String subscriptionId;
    private final String transactionId;

    private final String currencyCode;
    /**
     * Fixed at zero by the initializer and assigned nowhere else, so every trial reports
     * af_revenue 0.0.
     */
    private final float revenue = 0;

    @Deprecated
    @NonNull
    public static TrialEvent newEvent(MRGSMap postParams) throws IllegalArgumentException {
        // Only a null or empty map is rejected; missing keys inside it end up as empty strings.
        if (postParams == null || postParams.isEmpty()) {
            throw new IllegalArgumentException("post params cannot be null or empty");
        }

        return new TrialEvent(postParams);
    }

    @NonNull
    public static TrialEvent newEvent(@NonNull String billingName,
                                      @NonNull String transactionId,
                                      @NonNull PaymentCheck.Product product) {
        // Empty billing or transaction ids fail here, so the validated path never produces empty
        // fields.
        Preconditions.checkStringNotEmpty(billingName, "billingName cannot be null or empty.");
        Preconditions.checkStringNotEmpty(transactionId, "transactionId cannot be null or empty.");
        Preconditions.checkNotNull(product, "product cannot be null.");
        return new TrialEvent(billingName, transactionId, product);
    }

    private TrialEvent(@NonNull String method,
                       @NonNull String transactionId,
                       @NonNull PaymentCheck.Product product) {
        this.method = method;
        this.transactionId = transactionId;

        // Only the product id and currency are taken; the product's price is ignored because trial
        // revenue stays zero.
        subscriptionId = product.getProductId();
        currencyCode = product.getCurrency();
    }

    @Deprecated
    private TrialEvent(@NonNull MRGSMap postParams) {
        method = MapUtils.get(postParams, J_BILLING, "");
        transactionId = MapUtils.get(postParams, J_TRANSACTION_ID, "");

        MRGSMap jProduct = MapUtils.get(postParams, J_PRODUCT, new MRGSMap());
        subscriptionId = MapUtils.get(jProduct, J_SUBSCRIPTION_ID, "");
        currencyCode = MapUtils.get(jProduct, J_CURRENCY, "");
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

    @NonNull
    @Override
    public Map<String, Object> toMap() {
        // The transaction id is sent twice, as trial_method_identifier and as af_order_id, and the
        // TreeMap keeps the keys in sorted order.
        Map<String, Object> event = new TreeMap<>();
        event.put("trial_method", method);
        event.put("trial_method_identifier", transactionId);
        event.put("af_subscription_id", subscriptionId);
        event.put("af_currency", currencyCode);
        event.put("af_revenue", revenue);
        event.put("af_order_id", transactionId);
        return event;
    }

    @NonNull
    @Override
    public String toString() {
        return "TrialEvent{" +
                "method='" + method + '\'' +
                ", subscriptionId='" + subscriptionId + '\'' +
                ", transactionId='" + transactionId + '\'' +
                ", currencyCode='" + currencyCode + '\'' +
                ", revenue=" + revenue +
                '}';
    }
}
