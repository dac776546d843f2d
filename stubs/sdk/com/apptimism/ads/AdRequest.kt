// Stand-in for the Apptimism SDK (not the real SDK): an ad request, built by a block on its Builder.
// The mediation fields are set through com.apptimism.internal.utils.
package com.apptimism.ads

class AdRequest internal constructor(val params: Map<String, Any?>) {

    class Builder internal constructor() {
        internal val params = mutableMapOf<String, Any?>()
    }
}

fun AdRequest(block: AdRequest.Builder.() -> Unit): AdRequest =
    AdRequest(AdRequest.Builder().apply(block).params.toMap())
