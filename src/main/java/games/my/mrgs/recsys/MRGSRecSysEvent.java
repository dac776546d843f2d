/*
 * Base for recommendation-system events, stored as a lazily created string-keyed parameter map.
 * Constructors write the event name under PARAM_EVENT_NAME first and then merge any extra
 * parameters. Callers and subclasses add further entries through putParam, and getEventParams
 * returns the live map rather than a copy.
 */
package games.my.mrgs.recsys;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

public class MRGSRecSysEvent {

    /**
     * Event-name values, written under PARAM_EVENT_NAME by subclasses.
     */
    public static final String EVENT_GEO_PRICING = "geo_pricing";
    public static final String EVENT_OFFER_ACTION = "recsys_offer";
    public static final String EVENT_PLAY_MATCH = "play_match";
    public static final String EVENT_LVL_GAIN = "level_gain";
    public static final String EVENT_INVENTORY_CHANGE = "inventory_change";
    public static final String EVENT_CURRENCY_CHANGE = "currency_change";

    /**
     * Action-type values; nothing in this class restricts what is stored under PARAM_EVENT_TYPE to
     * them.
     */
    public static final String ACTION_TYPE_CLICK = "click";
    public static final String ACTION_TYPE_VIEW = "view";
    public static final String ACTION_TYPE_PURCHASE = "purchase";
    public static final String PARAM_EVENT_NAME = "eventName";
    public static final String PARAM_EVENT_TYPE = "eventType";
    public static final String PARAM_STAGE = "stage";
    public static final String PARAM_RESULT = "result";

    public static final String PARAM_OFFER_ID = "offerId";

    public static final String PARAM_OBJECT_ID = "objectId";
    public static final String PARAM_COUNT = "cnt";
    public static final String PARAM_TRANSACTION_ID = "transactionId";
    public static final String PARAM_AMOUNT = "amt";
    public static final String PARAM_CURRENCY = "currency";

    /**
     * Null only until the first put; after any constructor it holds at least the event name.
     */
    @Nullable
    private Map<String, Object> eventParams;

    protected MRGSRecSysEvent(@NonNull String eventName) {
        this(eventName, null);
    }


    protected MRGSRecSysEvent(@NonNull String eventName, @Nullable Map<String, Object> params) {
        putParam(PARAM_EVENT_NAME, eventName);
        // Extra params are merged after the name, so a PARAM_EVENT_NAME key inside params replaces
        // eventName.
        if (params != null)
            putAllParams(params);
    }

    /**
     * A repeated key replaces the earlier value; HashMap also accepts null keys and values.
     */
    public void putParam(String key, Object value) {
        if (eventParams == null)
            eventParams = new HashMap<>();

        eventParams.put(key, value);
    }

    /**
     * Hands out the internal map itself, so edits made through it change this event.
     */
    @Nullable
    public Map<String, Object> getEventParams() {
        return eventParams;
    }

    private void putAllParams(@NonNull Map<String, Object> params) {
        if (eventParams == null) {
            eventParams = new HashMap<>();
        }

        eventParams.putAll(params);
    }


}
