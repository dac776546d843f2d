/*
 * Runs one waterfall action later, when invoked, by keeping what WaterfallInitializer.execute
 * needs and supplying the resolver as its dependencies.
 */
package com.drabenex.xmediator.core.domain.adrepository

import com.drabenex.xmediator.core.domain.waterfall.actions.AdapterLoadContext
import com.drabenex.xmediator.core.domain.waterfall.actions.WaterfallInitializer
import com.drabenex.xmediator.core.domain.waterfall.actions.WaterfallInstanceResolutionInfo

internal class ExecuteActionLambda(
    private val action: AdapterLoadContext,
    private val actionRequest: WaterfallInstanceResolutionInfo,
    private val owner: WaterfallResolver,
) {
    suspend operator fun invoke() {
        // Inside with(owner), customProperties is looked up against the resolver. The field action
        // is passed as actionRequest, and the field actionRequest is passed as instance.
        with(owner) {
            WaterfallInitializer.execute(
                actionRequest = action,
                instance = actionRequest,
                dependencies = owner,
                customProperties = customProperties
            )
        }
    }
}
