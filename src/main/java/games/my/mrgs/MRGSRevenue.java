package games.my.mrgs;

import androidx.annotation.NonNull;

import games.my.mrgs.internal.RevenueImpl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Revenue of a purchase made outside Google Play (reported with
 * MRGSPurchaseEvent.CustomPurchaseEvent).
 */
public abstract class MRGSRevenue {

    /**
     * Builder of a revenue; build() refuses an empty transaction id, product id or currency.
     */
    @NonNull
    public static Builder newBuilder(@NonNull String transactionId, @NonNull String productId, float price, @NonNull String priceCurrency) {
        return new RevenueImpl.BuilderImpl(transactionId, productId, price, priceCurrency);
    }

    @NonNull
    public abstract String getTransactionId();

    @NonNull
    public abstract String getProductId();

    @NonNull
    public abstract String getTitle();

    @NonNull
    public abstract String getDescription();

    public abstract float getPrice();

    @NonNull
    public abstract String getPriceCurrency();

    @NonNull
    public abstract JSONObject toJson() throws JSONException;

    public interface Builder {
        @NonNull
        Builder setTitle(String title);

        @NonNull
        Builder setDescription(String description);

        @NonNull
        MRGSRevenue build();
    }
}
