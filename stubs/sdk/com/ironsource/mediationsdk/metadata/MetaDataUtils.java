// Stand-in for the ironSource SDK (not the real SDK): checks of meta data pairs set by the app
// (keys as this app sets them: "do_not_sell", "is_child_directed"; values "true"/"false").
package com.ironsource.mediationsdk.metadata;

public final class MetaDataUtils {

    private MetaDataUtils() {
    }

    public static boolean isValidCCPAMetaData(String key, String value) {
        return isValidMetaData(key, "do_not_sell", value);
    }

    public static boolean isValidMetaData(String key, String name, String value) {
        return name.equalsIgnoreCase(key) && ("true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value));
    }

    public static boolean getMetaDataBooleanValue(String value) {
        return "true".equalsIgnoreCase(value);
    }
}
