/*
 * Immutable product description built through BuilderImpl. The builder takes the required id,
 * title, price in micro-units and currency, and derives a price string and a default formatted
 * price. Optional setters override the type, formatted price, description and extra params, and
 * build copies every field into ProductInfo.
 */
package games.my.mrgs.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGSProductInfo;

import org.json.JSONObject;

public class ProductInfo extends MRGSProductInfo {


    /**
     * Number of micro-units in one currency unit, used to turn priceMicros into a decimal price.
     */
    private static final double MICRO_UNITS = 1000000D;

    @NonNull
    private final String productId;
    @NonNull
    private final ProductType type;
    @NonNull
    private final String title;
    @NonNull
    private final String formattedPrice;
    @NonNull
    private final String currency;
    @Nullable
    private final String description;
    @Nullable
    private final String priceMicros;
    @Nullable
    private JSONObject extraParams;

    public ProductInfo(BuilderImpl builder) {
        productId = builder.productId;
        type = builder.type;
        title = builder.title;
        formattedPrice = builder.formattedPrice;
        currency = builder.currency;
        description = builder.description;
        priceMicros = builder.priceMicros;
        // extraParams is stored by reference, so changes made to the JSONObject after build are
        // visible through getExtraParams.
        extraParams = builder.extraParams;
    }

    @Override
    @NonNull
    public String getProductId() {
        return productId;
    }

    @Override
    @NonNull
    public ProductType getType() {
        return type;
    }

    @Override
    @NonNull
    public String getTitle() {
        return title;
    }

    @Override
    @NonNull
    public String getFormattedPrice() {
        return formattedPrice;
    }

    @Override
    @NonNull
    public String getCurrency() {
        return currency;
    }

    @Override
    @Nullable
    public String getDescription() {
        return description;
    }

    @Override
    @Nullable
    public String getPriceMicros() {
        return priceMicros;
    }

    @Override
    @Nullable
    public JSONObject getExtraParams() {
        return extraParams;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public static final class BuilderImpl implements Builder {

        @NonNull
        private final String productId;
        @NonNull
        private final String title;
        @NonNull
        private final String currency;
        /**
         * Type defaults to CONS unless setType is called.
         */
        @NonNull
        private ProductType type = ProductType.CONS;
        @NonNull
        private String formattedPrice;
        @Nullable
        private String description;
        @Nullable
        private String priceMicros;

        @Nullable
        public JSONObject extraParams;

        public BuilderImpl(@NonNull String productId, @NonNull String title, long priceMicros, @NonNull String currency) {
            this.productId = productId;
            this.title = title;
            // The long micro price is kept as its decimal string; for example, 1990000 becomes
            // "1990000".
            this.priceMicros = String.valueOf(priceMicros);
            this.currency = currency;
            // The default display text divides by MICRO_UNITS as a double and appends the
            // currency. For example, 1990000 with USD gives "1.99 USD", and 5000000 gives "5.0
            // USD". setFormattedPrice replaces it.
            this.formattedPrice = priceMicros / MICRO_UNITS + " " + currency;
        }

        @Override
        @NonNull
        public Builder setType(@NonNull ProductType type) {
            this.type = type;
            return this;
        }

        @Override
        @NonNull
        public Builder setFormattedPrice(@NonNull String formattedPrice) {
            this.formattedPrice = formattedPrice;
            return this;
        }

        @Override
        @NonNull
        public Builder setDescription(@Nullable String description) {
            this.description = description;
            return this;
        }

        @Override
        @NonNull
        public Builder setExtraParams(@Nullable JSONObject extraParams) {
            this.extraParams = extraParams;
            return this;
        }

        @Override
        @NonNull
        public MRGSProductInfo build() {
            // Each build makes a new ProductInfo from the builder's current values, so a builder
            // can be built again after further setter calls.
            return new ProductInfo(this);
        }
    }
}
