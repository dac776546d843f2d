package games.my.mrgs;

import androidx.annotation.NonNull;

/**
 * A purchase to report with MRGSMetrics.addPurchase.
 */
public abstract class MRGSPurchaseEvent {

    /**
     * The MRGS API action that reports the purchase.
     */
    @NonNull
    public abstract MRGSMap toRequest();

    /**
     * A Google Play purchase: the product's SkuDetails JSON, the purchase's original JSON and its
     * signature. The back end checks it and answers on the "payments_android_add" action.
     */
    public static final class GooglePurchaseEvent extends MRGSPurchaseEvent {
        public static final String ACTION = "payments_android_add";

        @NonNull
        public final String skuDetails;
        @NonNull
        public final String purchaseData;
        @NonNull
        public final String dataSignature;

        public GooglePurchaseEvent(@NonNull String skuDetails, @NonNull String purchaseData, @NonNull String dataSignature) {
            this.skuDetails = skuDetails;
            this.purchaseData = purchaseData;
            this.dataSignature = dataSignature;
        }

        @NonNull
        @Override
        public MRGSMap toRequest() {
            MRGSMap post = new MRGSMap();
            post.put("skuDetails", skuDetails);
            post.put("purchaseData", purchaseData);
            post.put("dataSignature", dataSignature);
            MRGSMap request = new MRGSMap();
            request.put("GET", new MRGSMap("action", ACTION));
            request.put("POST", post);
            return request;
        }
    }

    /**
     * A purchase made in another store, described by its revenue.
     */
    public static final class CustomPurchaseEvent extends MRGSPurchaseEvent {
        public static final String ACTION = "customPurchase";

        @NonNull
        private final MRGSRevenue revenue;

        public CustomPurchaseEvent(@NonNull MRGSRevenue revenue) {
            this.revenue = revenue;
        }

        @NonNull
        public MRGSRevenue getRevenue() {
            return revenue;
        }

        @NonNull
        @Override
        public MRGSMap toRequest() {
            MRGSMap post = new MRGSMap();
            post.put("transactionId", revenue.getTransactionId());
            post.put("productId", revenue.getProductId());
            post.put("price", revenue.getPrice());
            post.put("currency", revenue.getPriceCurrency());
            post.put("title", revenue.getTitle());
            post.put("description", revenue.getDescription());
            MRGSMap request = new MRGSMap();
            request.put("GET", new MRGSMap("action", ACTION));
            request.put("POST", post);
            return request;
        }
    }
}
