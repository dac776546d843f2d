// Stand-in for the ironSource Ads SDK (not the real SDK): how much the SDK logs.
package com.unity3d.ironsourceads;

public enum LogLevel {
    VERBOSE, NONE
}
