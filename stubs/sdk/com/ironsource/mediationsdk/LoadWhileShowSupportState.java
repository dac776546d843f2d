// Stand-in for the ironSource SDK (not the real SDK): how an adapter supports loading while an ad shows.
package com.ironsource.mediationsdk;

public enum LoadWhileShowSupportState {
    LOAD_WHILE_SHOW_BY_INSTANCE
}
