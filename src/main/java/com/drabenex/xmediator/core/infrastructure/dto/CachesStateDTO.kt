/*
 * Converts the domain CachesState into its JSON form, with the instance cache under "sbic" and the
 * ad repository cache under "ar".
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.adrepository.entities.CacheInstance
import com.drabenex.xmediator.core.domain.adrepository.entities.CacheState
import com.drabenex.xmediator.core.domain.adrepository.entities.CachesState
import com.google.gson.annotations.SerializedName

internal data class CachesStateDTO(
    @SerializedName("sbic") private val instanceCaching: CacheStateDTO?,
    @SerializedName("ar") private val adRepository: CacheStateDTO?,
) {
    object CachesStateMapper {
        /**
         * A null state gives a null DTO, and each of the two nested caches that is null stays null
         * on its own.
         */
        fun from(cachesState: CachesState?): CachesStateDTO? {
            return if (cachesState == null) null
            else CachesStateDTO(
                from(cachesState.instanceCacheState),
                from(cachesState.adCacheState),
            )
        }

        /**
         * Copies the size as it is and maps each instance in list order, so an empty instance list
         * gives an empty JSON array.
         */
        private fun from(cacheState: CacheState?): CacheStateDTO? {
            return cacheState?.let {
                CacheStateDTO(
                    it.size,
                    it.instances.map { instance -> from(instance) },
                )
            }
        }

        private fun from(cacheInstance: CacheInstance): CacheInstanceDTO {
            return CacheInstanceDTO(
                cacheInstance.id,
                cacheInstance.partner,
                cacheInstance.ecpm.toDouble(),
                cacheInstance.priority,
            )
        }
    }
}
