// Stand-in for the ironSource SDK (not the real SDK): kind of a load failure reported by an adapter.
package com.ironsource.mediationsdk.adunit.adapter.utility;

public enum AdapterErrorType {
    ADAPTER_ERROR_TYPE_INTERNAL
}
