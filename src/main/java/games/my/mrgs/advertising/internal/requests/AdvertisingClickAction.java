package games.my.mrgs.advertising.internal.requests;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.internal.MRGSRequest;
import games.my.mrgs.utils.MRGSStringUtils;

/**
 * Class represent campaign clicked.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class AdvertisingClickAction extends MRGSRequest {

    public static final String ACTION = "iuas_click_campaign";

    // Include into "iuas_click_campaign" 'userAgent' param
    private static final String USER_AGENT = "userAgent";

    private static final String J_AD_PRICE = "adPrice";
    private static final String J_SERVER_PAYLOAD = "serverPayload";

    // Instantiation available with helper methods
    private AdvertisingClickAction() {
        mGet.put("action", ACTION);
    }

    /**
     * campaign_id is always sent. sub_id and userAgent are sent only when non-empty. The request
     * is returned unbuilt so the price, payload and ironSource setters can be chained before
     * building.
     */
    public static AdvertisingClickAction createRequest(String campaignId, @Nullable String subId, String userAgent) {
        AdvertisingClickAction request = new AdvertisingClickAction();

        request.mPost.put("campaign_id", campaignId);
        // Only SEND_NOW is set here, unlike the check requests, which also set NOT_STORE and
        // DONT_RESEND.
        request.mSendingParams.put("SEND_NOW", Boolean.TRUE);

        if(MRGSStringUtils.isNotEmpty(subId)) {
            request.mPost.put("sub_id", subId);
        }
        
        if (!MRGSStringUtils.isEmpty(userAgent)) {
            request.mPost.put(USER_AGENT, userAgent);
        }

        return request;
    }

    @NonNull
    public AdvertisingClickAction ironSource(double iSourcePrice, @NonNull String iSourceCurrency) {
        // Price and currency are written as given, with no null or range check.
        mPost.put("isrcPrice", iSourcePrice);
        mPost.put("isrcCurrency", iSourceCurrency);
        return this;
    }

    /**
     * Price of current impression represented in currency.
     *
     * @param price Impression price. Pass `null` if value is not specified.
     */
    @NonNull
    public AdvertisingClickAction setPrice(@Nullable Double price) {
        // A null price leaves adPrice out of the request instead of sending an empty value.
        if (price != null) {
            mPost.put(J_AD_PRICE, price);
        }
        return this;
    }

    /**
     * Unique payload received from the server side integration.
     *
     * @param serverPayload payload received from the server.
     */
    @NonNull
    public AdvertisingClickAction setServerPayload(@Nullable String serverPayload) {
        if (serverPayload != null) {
            mPost.put(J_SERVER_PAYLOAD, serverPayload);
        }
        return this;
    }
}
