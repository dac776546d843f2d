package com.weldedor.android.xmediator.core.debuggingsuite.shared.domain

import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.AdapterInformation
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.AdapterStatus

// Maps adapter information to a user presentable status.
interface AdapterStatusMapperService {
    suspend fun mapStatus(adapterInformation: AdapterInformation): AdapterStatus
}
