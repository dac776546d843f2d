// Stand-in for the ironSource SDK (not the real SDK): the per-call ad data handed to adapters
// (the adapters here read none of it).
package com.ironsource.mediationsdk.adunit.adapter.utility;

public final class AdData {
}
