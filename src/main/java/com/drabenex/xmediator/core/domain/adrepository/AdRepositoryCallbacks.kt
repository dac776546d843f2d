package com.drabenex.xmediator.core.domain.adrepository

import com.drabenex.xmediator.core.domain.adrepository.entities.AdLoadData
import com.drabenex.xmediator.core.domain.adrepository.entities.AdTypeConfig

interface AdRepositoryCallbacks {
    suspend fun fetchAd(data: AdLoadData): Any?
    fun startFiller(adTypeConfig: AdTypeConfig)
    fun logMessage(message: String)
}
