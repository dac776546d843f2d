package games.my.mrgs.recsys;

import androidx.annotation.NonNull;

/**
 * Each nested class fixes its eventName and stores its mandatory arguments under the shared PARAM_
 * keys.
 */
@SuppressWarnings({"WeakerAccess", "unused", "RedundantSuppression"})
public final class MRGSRecSysEvents {

    // Uses the same parameter keys as OfferActionEvent. Only the event name differs.
    public static class GeoPricingEvent extends MRGSRecSysEvent {

        public GeoPricingEvent(@NonNull String offerId, @NonNull String eventType) {
            super(EVENT_GEO_PRICING);
            putParam(PARAM_OFFER_ID, offerId);
            putParam(PARAM_EVENT_TYPE, eventType);
        }
    }

    public static class OfferActionEvent extends MRGSRecSysEvent {

        /**
         * @param offerId (mandatory), String - id of the offer
         * @param eventType (mandatory), String - type of the offer action
         */
        public OfferActionEvent(@NonNull String offerId, @NonNull String eventType) {
            super(EVENT_OFFER_ACTION);
            putParam(PARAM_OFFER_ID, offerId);
            putParam(PARAM_EVENT_TYPE, eventType);
        }
    }

    public static class PlayMatchEvent extends MRGSRecSysEvent {

        /**
         * @param stage (mandatory), String - stage of the match
         * @param result (mandatory), String - result of the match
         */
        public PlayMatchEvent(@NonNull String stage, @NonNull String result) {
            super(EVENT_PLAY_MATCH);
            putParam(PARAM_STAGE, stage);
            putParam(PARAM_RESULT, result);
        }
    }

    public static class LevelGainEvent extends MRGSRecSysEvent {

        /**
         * @param level (mandatory), integer - a new level value
         */
        public LevelGainEvent(int level) {
            super(EVENT_LVL_GAIN);
            // The "level" key is a literal with no PARAM_ constant; keep it matching whatever
            // reads the map.
            putParam("level", level);
        }

    }

    public static class InventoryChangeEvent extends MRGSRecSysEvent {

        /**
         * @param objectId (mandatory), String: game object id
         * @param count (mandatory), integer: count of changed objects
         */
        public InventoryChangeEvent(@NonNull String objectId, int count)  {
            super(EVENT_INVENTORY_CHANGE);
            putParam(PARAM_OBJECT_ID, objectId);
            // count is stored boxed as Integer under the short key "cnt".
            putParam(PARAM_COUNT, count);
        }
    }

    public static class CurrencyChangeEvent extends MRGSRecSysEvent {

        /**
         * @param objectId (mandatory), String: game object id
         * @param transactionId String - id of the transaction
         * @param amt float - an amount of the change
         * @param currency String - currency of the change
         */
        public CurrencyChangeEvent(@NonNull String objectId, @NonNull String transactionId, float amt, @NonNull String currency) {
            super(EVENT_CURRENCY_CHANGE);
            putParam(PARAM_OBJECT_ID, objectId);
            putParam(PARAM_TRANSACTION_ID, transactionId);
            // amt is stored boxed as Float, not Double, under "amt". Readers of the map see a
            // Float.
            putParam(PARAM_AMOUNT, amt);
            putParam(PARAM_CURRENCY, currency);
        }

        /**
         * Each setter overwrites the value the constructor stored under the same key.
         */
        public void setObjectId(@NonNull String objectId) {
            putParam(PARAM_OBJECT_ID, objectId);
        }

        public void setTransactionId(@NonNull String transactionId) {
            putParam(PARAM_TRANSACTION_ID, transactionId);
        }

        public void setAmount(float amt) {
            putParam(PARAM_AMOUNT, amt);
        }

        public void setCurrency(@NonNull String currency) {
            putParam(PARAM_CURRENCY, currency);
        }
    }
}
