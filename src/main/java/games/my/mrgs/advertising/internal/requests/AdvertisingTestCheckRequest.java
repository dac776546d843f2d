/*
 * Assembles the parameter map for the test campaign call, which checks one campaign chosen by id.
 * The private constructor sets the fixed action, flags and sending options, and Builder.build adds
 * the video-only flags, the optional advertising id and the campaign id to a new request.
 */
package games.my.mrgs.advertising.internal.requests;

import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGSMap;
import games.my.mrgs.internal.MRGSRequest;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class AdvertisingTestCheckRequest extends MRGSRequest {

    public static final String ACTION = "iuas_test_campaign";

    private static final String ADVERTISING_ID = "advertisingid";
    private static final String ADVERTISING_TYPE = "cross_promo";
    private static final String FULL_URL_SUPPORTED = "full_url_supported";
    private static final String HTML5_SUPPORTED = "html5Supported";
    private static final String MD5_HEADER = "md5_header";
    private static final String ONLY_VIDEO = "forcevideo";

    private static final String CAMPAIGN_ID = "iuas_id";

    /**
     * Unlike the regular check, this posts no userAgentSupported flag.
     */
    private AdvertisingTestCheckRequest() {
        mGet.put("action", ACTION);

        mPost.put(FULL_URL_SUPPORTED, 1);
        mPost.put(MD5_HEADER, 1);

        mSendingParams.put(ADVERTISING_TYPE, 1);

        mSendingParams.put("SEND_NOW", Boolean.TRUE);
        mSendingParams.put("NOT_STORE", Boolean.TRUE);
        mSendingParams.put("DONT_RESEND", Boolean.TRUE);
    }

    /**
     * Setters store values and return the builder; build reads them and can be called repeatedly,
     * each call creating a fresh request.
     */
    public static class Builder {

        private boolean onlyVideo;
        private int advertId = -1;
        /**
         * Left at 0 if setCampaignId is never called; build posts it regardless under iuas_id.
         */
        private int campaignId;

        /**
         * If <code>true</code>, the request asks for video campaigns only.
         */
        public Builder checkOnlyVideo(final boolean onlyVideo) {
            this.onlyVideo = onlyVideo;
            return this;
        }

        /**
         * <p>
         * If the advertising ID set, then the using value sending in the request parameter "advertisingid".
         * <p>
         * Use before build the request.
         *
         * @param id advert identifier
         */
        public Builder addAdvertisingId(int id) {
            this.advertId = id;
            return this;
        }

        public Builder setCampaignId(int campaignId) {
            this.campaignId = campaignId;
            return this;
        }

        public MRGSMap build() {
            AdvertisingTestCheckRequest request = new AdvertisingTestCheckRequest();

            // Video-only mode always adds the HTML5 flag too; this builder has no switch to leave
            // it out.
            if(onlyVideo) {
                request.mPost.put(ONLY_VIDEO, 1);
                request.mPost.put(HTML5_SUPPORTED, 1);
            }

            // -1 is the unset value; any id of 0 or more goes into mSendingParams.
            if(advertId >= 0) {
                request.mSendingParams.put(ADVERTISING_ID, advertId);
            }
            request.mPost.put(CAMPAIGN_ID, campaignId);

            return request.build();
        }
    }
}
