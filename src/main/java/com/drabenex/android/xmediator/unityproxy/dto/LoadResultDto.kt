package com.drabenex.android.xmediator.unityproxy.dto

import com.drabenex.xmediator.core.api.entities.LoadResult

/**
 * Flat copy of a LoadResult for Unity: one InstanceDto per waterfall instance, in order. The
 * extras travel beside it in the listener calls.
 */
class LoadResultDto(val instances: Array<InstanceDto>) {
    companion object {
        fun from(loadResult: LoadResult) = LoadResultDto(loadResult.toInstancesDtoArray())
    }
}
