/*
 * Immutable purchase revenue record. BuilderImpl takes the required transaction id, product id,
 * price and currency, and title and description can be set optionally. build checks the required
 * strings before copying everything into RevenueImpl. The getters and toJson substitute an empty
 * string for a missing title or description.
 */
package games.my.mrgs.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGSRevenue;

import org.json.JSONException;
import org.json.JSONObject;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class RevenueImpl extends MRGSRevenue {

    /**
     * JSON keys used by toJson. J_SKU writes the product id under productId, and J_PRICE_CURRENCY
     * writes the currency under currency.
     */
    private static final String J_TITLE = "title";
    private static final String J_DESCRIPTION = "description";
    private static final String J_TRANSACTION_ID = "transactionId";
    private static final String J_SKU = "productId";
    private static final String J_PRICE = "price";
    private static final String J_PRICE_CURRENCY = "currency";

    @NonNull
    private final String transactionId;
    @NonNull
    private final String productId;
    private final float price;
    @NonNull
    private final String priceCurrency;
    @Nullable
    private final String title;
    @Nullable
    private final String description;

    private RevenueImpl(@NonNull BuilderImpl builder) {
        this.transactionId = builder.transactionId;
        this.productId = builder.productId;
        this.price = builder.price;
        this.priceCurrency = builder.priceCurrency;
        this.title = builder.title;
        this.description = builder.description;
    }

    @Override
    @NonNull
    public String getTransactionId() {
        return transactionId;
    }

    @Override
    @NonNull
    public String getProductId() {
        return productId;
    }

    @Override
    @NonNull
    public String getTitle() {
        // A null title becomes "", so callers and toJson never receive null.
        return title == null ? "" : title;
    }

    @Override
    @NonNull
    public String getDescription() {
        return description == null ? "" : description;
    }

    @Override
    public float getPrice() {
        return price;
    }

    @Override
    @NonNull
    public String getPriceCurrency() {
        return priceCurrency;
    }

    @Override
    @NonNull
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();

        json.put(J_TRANSACTION_ID, transactionId);
        json.put(J_SKU, productId);
        // The float widens to double for put, so 0.99f, for example, is stored as the number
        // 0.9900000095367432.
        json.put(J_PRICE, price);
        json.put(J_PRICE_CURRENCY, priceCurrency);
        json.put(J_TITLE, getTitle());
        json.put(J_DESCRIPTION, getDescription());

        return json;
    }

    @Override
    @NonNull
    public String toString() {
        // Unlike toJson, this prints the raw fields, so a missing title or description shows as
        // null.
        return "MRGSRevenue{" +
                "transactionId='" + transactionId + '\'' +
                ", productId='" + productId + '\'' +
                ", price='" + price + '\'' +
                ", priceCurrency='" + priceCurrency + '\'' +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                '}';
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public static final class BuilderImpl implements Builder {

        private final String transactionId;
        private final String productId;
        private final float price;
        private final String priceCurrency;
        private String title;
        private String description;

        public BuilderImpl(@NonNull String transactionId, @NonNull String productId, float price, @NonNull String priceCurrency) {
            this.transactionId = transactionId;
            this.productId = productId;
            this.price = price;
            this.priceCurrency = priceCurrency;
        }

        @Override
        @NonNull
        public Builder setTitle(String title) {
            // Title may be null; getTitle and toJson turn that into an empty string.
            this.title = title;
            return this;
        }

        @Override
        @NonNull
        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        @Override
        @NonNull
        public MRGSRevenue build() {
            String error = null;
            // Each failing check overwrites error, so when several fields are empty the message
            // names the last one in the order transactionId, productId, priceCurrency. For
            // example, an empty productId and an empty currency report priceCurrency. A null
            // argument makes isEmpty throw NullPointerException.
            if (transactionId.isEmpty()) error = "transactionId is empty,this parameter is required";
            if (productId.isEmpty()) error = "productId is empty,this parameter is required";
            if (priceCurrency.isEmpty()) error = "priceCurrency is empty,this parameter is required";
            if (error != null) throw new IllegalArgumentException(error);

            return new RevenueImpl(this);
        }
    }

}
