package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.initialization.entities.PartnerMode
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.domain.waterfall.entities.result.ResultSource
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test

class WaterfallResponseDtoTest {

    private val gson = Gson()

    @Test
    fun `a waterfall instance with only its adapter takes the defaults`() {
        val waterfall = gson.fromJson(
            """{"waterfall_id":"w","instances":[{"id":"i","network":"Max","class_name":"a.B"}]}""",
            WaterfallResponseDTO::class.java
        )
        val instance = waterfall.instances.single().toDomain(AdType.BANNER)

        assertEquals(AdType.BANNER, instance.adapterType)
        assertEquals(emptyMap<String, Any>(), instance.settings)
        assertEquals(PartnerMode.WATERFALL, instance.partnerMode)
        // With no source key, the instance is attributed to ResultSource.X3M.
        assertEquals(ResultSource.X3M, instance.source)
        assertNull(instance.ecpm)
        assertNull(instance.retryDelay)
        assertFalse(instance.isCacheable)
        // nextPhase is read from the parsed DTO itself, not from the mapped instance, and is null
        // when the key is absent.
        assertNull(waterfall.nextPhase)
    }
}
