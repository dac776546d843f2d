/*
 * Builds immutable metric records and turns them into the POST parameters of a request. A Builder
 * starts from either a numeric id or a string code and collects value, level and object id.
 * build() copies those fields and stamps the time. toMap() then writes the key that was given plus
 * the four numbers.
 */
package games.my.mrgs.metrics;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.MRGS;
import games.my.mrgs.MRGSMap;

/**
 * One metric: a numeric id or a string code, with value, level and object id.
 */
public final class MetricEvent {

    @Nullable
    private final Integer metricId;
    @Nullable
    private final String metricCode;
    private final int value;
    private final int level;
    private final int objectId;
    private final int time;

    private MetricEvent(Builder builder) {
        metricId = builder.metricId;
        metricCode = builder.metricCode;
        value = builder.value;
        level = builder.level;
        objectId = builder.objectId;
        // The timestamp is taken when build() runs, not when the request is later sent.
        time = MRGS.timeUnix();
    }

    @NonNull
    public static Builder newEvent(int metricId) {
        return new Builder(metricId, null);
    }

    @NonNull
    public static Builder newEvent(@NonNull String metricCode) {
        return new Builder(null, metricCode);
    }

    /**
     * The POST values of the "metric" action.
     */
    @NonNull
    MRGSMap toMap() {
        MRGSMap map = new MRGSMap();
        // Only the key the factory filled appears; for example, newEvent(5) writes metricId 5 and
        // no metricCode entry.
        if (metricId != null) map.put("metricId", metricId);
        if (metricCode != null) map.put("metricCode", metricCode);
        map.put("value", value);
        map.put("level", level);
        map.put("objectId", objectId);
        map.put("time", time);
        return map;
    }

    public static final class Builder {
        private final Integer metricId;
        private final String metricCode;
        /**
         * Defaults to 1, so an event built without setValue counts once; level and object id stay
         * 0 unless set.
         */
        private int value = 1;
        private int level;
        private int objectId;

        private Builder(Integer metricId, String metricCode) {
            this.metricId = metricId;
            this.metricCode = metricCode;
        }

        @NonNull
        public Builder setValue(int value) {
            this.value = value;
            return this;
        }

        @NonNull
        public Builder setLevel(int level) {
            this.level = level;
            return this;
        }

        @NonNull
        public Builder setObjectId(int objectId) {
            this.objectId = objectId;
            return this;
        }

        @NonNull
        public MetricEvent build() {
            return new MetricEvent(this);
        }
    }
}
