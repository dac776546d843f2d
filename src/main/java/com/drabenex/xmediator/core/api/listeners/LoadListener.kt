package com.drabenex.xmediator.core.api.listeners

import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.PrebiddingResults

/**
 * Listener used to check the status of a load operation, both hearing when they finished or failed.
 */
public interface LoadListener {
    /**
     * Called when an ad loading has finished successfully
     */
    public fun onLoaded(result: LoadResult)

    /**
     * Called when a load did not complete successfully
     */
    public fun onFailedToLoad(error: LoadError, impressionData: LoadResult?)

    /**
     * Called when prebidding has finished, no matter if it was successful or not.
     */
    public fun onPrebiddingFinished(result: PrebiddingResults) {
        // Empty by default
    }
}
