package com.drabenex.xmediator.core.infrastructure.api

import com.drabenex.xmediator.core.domain.initialization.settings.SettingsApi
import com.drabenex.xmediator.core.infrastructure.dto.AppDto
import com.drabenex.xmediator.core.infrastructure.dto.DeviceDto
import com.drabenex.xmediator.core.infrastructure.dto.InitRequestDto
import com.drabenex.xmediator.core.infrastructure.dto.SdkVersionDto
import com.drabenex.xmediator.core.infrastructure.dto.UserPropertiesDto
import com.drabenex.xmediator.core.utils.HostSupplier
import com.drabenex.xmediator.stub.XMediatorBackend
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class SettingsApiTest {

    @Test
    fun `settings fetched from the back end carry its toggles`() = runBlocking {
        val backend = XMediatorBackend.start()
        try {
            System.setProperty(HostSupplier.HOST_PROPERTY, backend.baseUrl())
            val api = Retrofit.Builder()
                .baseUrl(HostSupplier.host)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(SettingsApi::class.java)
            val request = InitRequestDto(
                AppDto("stub-app-key", "android", "com.example.app", "1.0"),
                SdkVersionDto(clientVersion = null, adapterVersions = emptyMap()),
                false, false,
                DeviceDto("15", "robolectric", "robolectric", "en"),
                UserPropertiesDto(null, emptyMap()),
            )

            val settings = api.fetchSettings(request).settings

            assertTrue("instance_caching" in settings.toggles)
            assertEquals("4", backend.received("xmediator/settings").single().headers["x-api-version"])
        } finally {
            backend.stop()
            System.clearProperty(HostSupplier.HOST_PROPERTY)
        }
    }
}
