/*
 * Assembles the parameter map for the campaign check call. The private constructor fills in the
 * fixed action, support flags and sending options. The nested Builder collects optional caller
 * choices, and build creates a fresh request, adds only the values that pass its checks, and
 * returns the result of the request's own build. Builder setters only store fields and return the
 * builder, so they may be called in any order. Build can be called more than once, each time
 * giving a new request.
 */
package games.my.mrgs.advertising.internal.requests;

import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGSMap;
import games.my.mrgs.advertising.internal.history.WatchHistory;
import games.my.mrgs.internal.MRGSRequest;
import games.my.mrgs.utils.MRGSStringUtils;

import java.util.Map;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class AdvertisingCheckRequest extends MRGSRequest {

    public static final String ACTION = "iuas_check_campaign";

    public static final String ADVERTISING_ID = "advertisingid";
    public static final String ADVERTISING_TYPE = "cross_promo";

    private static final String PORTRAIT_ORIENTATION = "isPortrait";

    private static final String FULL_URL_SUPPORTED = "full_url_supported";
    private static final String HTML5_SUPPORTED = "html5Supported";

    private static final String MD5_HEADER = "md5_header";
    private static final String WATCH_HISTORY = "watch_history";
    private static final String USER_AGENT_SUPPORTED = "userAgentSupported";

    private static final String ONLY_VIDEO = "forcevideo";
    private static final String USER_AGENT = "userAgent";

    /**
     * Sets the keys common to every check: the action goes into mGet, the three support flags go
     * into mPost as 1, and the campaign type plus three Boolean sending options go into
     * mSendingParams rather than the posted body.
     */
    private AdvertisingCheckRequest() {
        mGet.put("action", ACTION);

        mPost.put(USER_AGENT_SUPPORTED, 1);
        mPost.put(FULL_URL_SUPPORTED, 1);
        mPost.put(MD5_HEADER, 1);

        mSendingParams.put(ADVERTISING_TYPE, 1);

        mSendingParams.put("NOT_STORE", Boolean.TRUE);
        mSendingParams.put("DONT_RESEND", Boolean.TRUE);
        mSendingParams.put("SEND_NOW", Boolean.TRUE);
    }

    public static class Builder {

        private boolean onlyVideo;
        /**
         * -1 means no identifier; build sends the id for any value of 0 or more.
         */
        private int advertId = -1;
        /**
         * Defaults to enabled, but build reads it only when onlyVideo is true.
         */
        private boolean html5supported = true;
        private String userAgent = "";
        private WatchHistory watchHistory;

        /**
         * Null or empty means nothing extra is posted.
         */
        private Map<String, Object> adsSettings = null;

        /**
         * Only set through a boolean parameter, so it is never null and build always posts the
         * orientation key, as 0 unless set to portrait.
         */
        private Boolean isPortrait = Boolean.FALSE;

        /**
         * If <code>true</code>, the request asks for video campaigns only.
         */
        public Builder checkOnlyVideo(final boolean onlyVideo) {
            this.onlyVideo = onlyVideo;
            return this;
        }

        /**
         * Called with parameter <code>true</code> - suppose enable playable ads in the application
         * <p>
         * Called with parameter <code>false</code> - suppose disable playable supporting
         * <p>
         * Use before build the request.
         */
        public Builder enablePlayableAds(final boolean enable) {
            this.html5supported = enable;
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

        /**
         * Phone user agent
         */
        public Builder setUserAgent(final String userAgent) {
            this.userAgent = userAgent;
            return this;
        }

        /**
         * Native users WatchHistory
         */
        public Builder setWatchHistory(@Nullable WatchHistory history) {
            this.watchHistory = history;
            return this;
        }

        /** Activity orientation */
        public Builder setPortraitOrientation(boolean orientation) {
            this.isPortrait = orientation;
            return this;
        }

        /** Extra ad configuration properties */
        public Builder setAdsSettings(@Nullable Map<String, Object> settings) {
            this.adsSettings = settings;
            return this;
        }

        public MRGSMap build() {
            AdvertisingCheckRequest request = new AdvertisingCheckRequest();

            // The HTML5 flag depends on video-only mode: with onlyVideo false neither key is
            // posted, whatever enablePlayableAds was given.
            if(onlyVideo) {
                request.mPost.put(ONLY_VIDEO, 1);

                if(html5supported) {
                    request.mPost.put(HTML5_SUPPORTED, 1);
                }
            }

            // The id goes into mSendingParams, not mPost; for example addAdvertisingId(0) sends 0,
            // while the default -1 sends nothing.
            if(advertId >= 0) {
                request.mSendingParams.put(ADVERTISING_ID, advertId);
            }

            if(watchHistory != null) {
                // The history is converted with toMRGSMap and posted as one nested value.
                request.mPost.put(WATCH_HISTORY, watchHistory.toMRGSMap());
            }

            // The default empty string leaves the key out.
            if (!MRGSStringUtils.isEmpty(userAgent)) {
                request.mPost.put(USER_AGENT, userAgent);
            }

            if (isPortrait != null) {
                request.mPost.put(PORTRAIT_ORIENTATION, isPortrait ? 1 : 0);
            }
            
            // Settings are copied last, after every fixed and builder key, straight into mPost
            // without renaming.
            if (adsSettings != null && !adsSettings.isEmpty()) {
                request.mPost.putAll(adsSettings);
            }

            return request.build();
        }
    }
}
