/*
 * Builds the campaign show report in two ways. createRequest fills in the campaign id, skip flag,
 * current time, payload, sub id and user agent, and returns the built map at once.
 * createVideoRequest returns the unbuilt request, so the timing, price, payload and user agent
 * setters can be chained onto it. Each setter writes one or two mPost keys and returns this, and
 * every time value passes through convertAndroidToIosTime, which turns milliseconds into a seconds
 * string.
 */
package games.my.mrgs.advertising.internal.requests;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGSMap;
import games.my.mrgs.internal.MRGSRequest;
import games.my.mrgs.utils.MRGSStringUtils;

import java.util.Locale;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class AdvertisingCompleteRequest extends MRGSRequest {

    public static final String ACTION = "iuas_show_campaign";

    // Include into "iuas_show_campaign" 'userAgent' param
    private static final String USER_AGENT = "userAgent";

    private static final String J_AD_PRICE = "adPrice";
    /**
     * Public, and written both by createRequest with the current time and by queueAddingDate with
     * a given time.
     */
    public static final String J_QUEUE_ADDING_DATE = "queue_adding_date";
    private static final String J_SERVER_PAYLOAD = "serverPayload";

    private AdvertisingCompleteRequest() {
        mGet.put("action", ACTION);
    }

    /**
     * Returns the built map, so none of the setters below can be applied to a request made here.
     */
    public static MRGSMap createRequest(String id, @Nullable String subId, boolean skipped, String payload, @Nullable String userAgent) {
        AdvertisingCompleteRequest request = new AdvertisingCompleteRequest();

        request.mPost.put("campaign_id", id);
        request.mPost.put("skipped", skipped ? 1 : 0);
        // The queue time is the moment of this call; for example 1500 ms since the epoch is posted
        // as "1.500".
        request.mPost.put(J_QUEUE_ADDING_DATE, convertAndroidToIosTime(System.currentTimeMillis()));

        if (!MRGSStringUtils.isEmpty(payload)) {
            request.mPost.put("payload", payload);
        }

        if (MRGSStringUtils.isNotEmpty(subId)) {
            request.mPost.put("sub_id", subId);
        }
        
        if (!MRGSStringUtils.isEmpty(userAgent)) {
            request.mPost.put(USER_AGENT, userAgent);
        }

        request.mSendingParams.put("SEND_NOW", Boolean.TRUE);

        return request.build();
    }

    /**
     * Unlike createRequest, this posts no queue time, sub id or user agent; queueAddingDate and
     * withUserAgent can add two of these, and the returned object still needs its build call.
     */
    public static AdvertisingCompleteRequest createVideoRequest(String id, boolean skipped, String payload) {
        AdvertisingCompleteRequest request = new AdvertisingCompleteRequest();

        request.mPost.put("campaign_id", id);
        request.mPost.put("skipped", skipped ? 1 : 0);

        if (!MRGSStringUtils.isEmpty(payload)) {
            request.mPost.put("payload", payload);
        }

        request.mSendingParams.put("SEND_NOW", Boolean.TRUE);

        return request;
    }

    public AdvertisingCompleteRequest setWatchedTill(long watchTill) {
        mPost.put("watched_till", convertAndroidToIosTime(watchTill));
        return this;
    }

    public AdvertisingCompleteRequest sentByTimer(boolean sentByTimer) {
        // Sent as the string "1" or "0", while skipped is posted as the integer 1 or 0.
        mPost.put("sent_by_timer", sentByTimer ? "1" : "0");
        return this;
    }

    public AdvertisingCompleteRequest queueAddingDate(long queueAddingDate) {
        mPost.put(J_QUEUE_ADDING_DATE, convertAndroidToIosTime(queueAddingDate));
        return this;
    }

    public AdvertisingCompleteRequest startWatchTime(long startWatchTime) {
        mPost.put("start_watch_time", convertAndroidToIosTime(startWatchTime));
        return this;
    }

    public AdvertisingCompleteRequest numberOfPauses(int numberOfPauses) {
        mPost.put("number_of_pauses", numberOfPauses);
        return this;
    }

    /**
     * Price of current impression represented in currency.
     *
     * @param price Impression price. Pass `null` if value is not specified.
     */
    @NonNull
    public AdvertisingCompleteRequest price(@Nullable Double price) {
        // A null price posts nothing and leaves any earlier adPrice value in place.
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
    public AdvertisingCompleteRequest serverPayload(@Nullable String serverPayload) {
        if (serverPayload != null) {
            mPost.put(J_SERVER_PAYLOAD, serverPayload);
        }
        return this;
    }

    public AdvertisingCompleteRequest ironSource(double ironSourcePrice, @NonNull String currency) {
        mPost.put("isrcPrice", ironSourcePrice);
        mPost.put("isrcCurrency", currency);
        return this;
    }

    public AdvertisingCompleteRequest withUserAgent(@Nullable String userAgent) {
        if (!MRGSStringUtils.isEmpty(userAgent)) {
            mPost.put(USER_AGENT, userAgent);
        }
        return this;
    }

    // Milliseconds to seconds with three decimals; non-positive values give "0.000"
    @NonNull
    private static String convertAndroidToIosTime(long time) {
        // Locale.US keeps the decimal separator a dot whatever the device locale; for example 1234
        // ms gives 1.234 and "1.234", and -5 gives "0.000".
        double timeInterval = 0D;
        if (time > 0) {
            timeInterval = time * 0.001;
        }
        return String.format(Locale.US,"%.3f", timeInterval);
    }
}
