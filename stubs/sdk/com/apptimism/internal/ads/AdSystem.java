// Stand-in for the Apptimism SDK (not the real SDK): the mediation platform a request comes through.
package com.apptimism.internal.ads;

public enum AdSystem {
    IRON_SOURCE
}
