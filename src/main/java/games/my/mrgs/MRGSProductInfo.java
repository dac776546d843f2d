package games.my.mrgs;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.internal.ProductInfo;
import games.my.mrgs.utils.MRGSStringUtils;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Информация о продаваемом продукте
 */
public abstract class MRGSProductInfo {

    private static final String J_PRODUCT_ID = "productId";
    private static final String J_TYPE = "type";
    private static final String J_TITLE = "title";
    private static final String J_PRICE = "price";
    private static final String J_PRICE_CURRENCY = "price_currency_code";
    private static final String J_PRICE_MICROS = "price_amount_micros";
    private static final String J_DESCRIPTION = "description";

    /**
     * Идентификатор продукта в магазине
     * @return идентификатор
     */
    @NonNull
    public abstract String getProductId();

    /**
     * Тип продукта
     * @return тип
     */
    @NonNull
    public abstract ProductType getType();

    /**
     * Название продукта
     * @return название
     */
    @NonNull
    public abstract String getTitle();

    /**
     * Отформатированная цена продукта (ex: $0.99)
     * @return цена
     */
    @NonNull
    public abstract String getFormattedPrice();

    /**
     * Валюта продукта
     * @return валюта
     */
    @NonNull
    public abstract String getCurrency();

    /**
     * Стоимость продукта (в микрах (10^-6)).
     * @return цена
     */
    @Nullable
    public abstract String getPriceMicros();

    /**
     * Описание продукта
     * @return описание
     */
    @Nullable
    public abstract String getDescription();

    /**
     * Дополнительные данные
     * @return параметры
     */
    @Nullable
    public abstract JSONObject getExtraParams();

    /**
     * Создать билдер {@link Builder}
     * Для создания экземпляра MRGSProductInfo
     * Отформатированная цена задаётся через {@link Builder#setFormattedPrice}.
     * @param productId идентификатор продукта
     * @param title название продукта
     * @param priceMicros стоимость продукта (в микрах (10^-6))
     * @param priceCurrencyCode валюта (ex: USD)
     * @return Билдер
     */
    @NonNull
    public static Builder newBuilder(@NonNull String productId, @NonNull String title, long priceMicros, @NonNull String priceCurrencyCode) {
        return new ProductInfo.BuilderImpl(productId, title, priceMicros, priceCurrencyCode);
    }

    /**
     * This method is final, so every subclass serializes with the same keys. On JSONException the
     * failure is logged and the partly filled object is returned rather than null.
     */
    public final JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put(J_PRODUCT_ID, getProductId());
            // The lowercase name field is written, for example "subs", not the enum constant name
            // SUBS.
            object.put(J_TYPE, getType().name);
            object.put(J_TITLE, getTitle());
            object.put(J_PRICE, getFormattedPrice());
            object.put(J_PRICE_CURRENCY, getCurrency());
            // Description and price micros are written as an empty string when isNotEmpty rejects
            // them, so both keys are always present.
            object.put(J_DESCRIPTION, MRGSStringUtils.isNotEmpty(getDescription()) ? getDescription() : "");
            // Micros are millionths of the currency unit, so a price of 0.99 is stored as the
            // string "990000".
            object.put(J_PRICE_MICROS, MRGSStringUtils.isNotEmpty(getPriceMicros()) ? getPriceMicros() : "");
            if (getExtraParams() != null) {
                Iterator<String> iterator = getExtraParams().keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    // Extra params never override the standard keys. For example, an extra "price"
                    // entry is dropped in favour of getFormattedPrice().
                    if (!object.has(key)) {
                        object.put(key, getExtraParams().get(key));
                    }
                }
            }
        } catch (JSONException e) {
            MRGSLog.d("Can't create JSON for Product Info: " + e);
        }
        return object;
    }

    public interface Builder {
        /**
         * Установить тип продукта
         * @param type тип
         */
        @NonNull
        Builder setType(@NonNull ProductType type);

        /**
         * Установить цену продукта (ex: $0.99 (1.2 EUR))
         * @param formattedPrice цена
         */
        @NonNull
        Builder setFormattedPrice(@NonNull String formattedPrice);

        /**
         * Установить описание продукта
         * @param description описание
         */
        @NonNull
        Builder setDescription(@Nullable String description);

        /**
         * Установить дополнительные параметры
         * @param extraParams параметры
         */
        @NonNull
        Builder setExtraParams(@Nullable JSONObject extraParams);

        /**
         * Собрать {@link MRGSProductInfo}
         * @return информация о продукте
         */
        @NonNull
        MRGSProductInfo build();
    }

    /**
     * Each constant carries the lowercase name used in JSON.
     */
    public enum ProductType {
        CONS("cons"),
        NONCONS("noncons"),
        SUBS("subs")
        ;

        public final String name;

        ProductType(String name) {
            this.name = name;
        }
    }

}
