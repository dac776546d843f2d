/*
 * Checks, on the plain JVM, the conversions between the Unity-facing DTOs and the core entities.
 * It covers InitSettingsDto.toInitSettings with the typed maps Unity fills,
 * CustomPropertiesDto.from going the other way, and the numeric codes that result and error DTOs
 * carry to Unity. Each test builds its values directly, so no SDK or Android runtime is involved.
 */
package com.drabenex.android.xmediator.unityproxy.dto

import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.api.entities.HttpError
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.InstanceError
import com.drabenex.xmediator.core.api.entities.InstanceInformation
import com.drabenex.xmediator.core.api.entities.InstanceResult
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.MediationResult
import com.drabenex.xmediator.core.api.entities.NetworkInitResult
import com.drabenex.xmediator.core.api.entities.ShowError
import java.util.Date
import kotlin.time.Duration.Companion.milliseconds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test

class DtoBridgeTest {

    @Test
    fun unityMapsBecomeInitSettings() {
        // What the C# side does: fill one Java map per type through the static put* helpers.
        val ints = HashMap<String, Int>().also { CustomPropertiesDto.putInt(it, "level", 7) }
        val floats = HashMap<String, Float>().also { CustomPropertiesDto.putFloat(it, "ratio", 0.5f) }
        val doubles = HashMap<String, Double>().also { CustomPropertiesDto.putDouble(it, "spent", 9.99) }
        val strings = HashMap<String, String>().also { CustomPropertiesDto.putString(it, "guild", "north") }
        val bools = HashMap<String, Boolean>().also { CustomPropertiesDto.putBoolean(it, "vip", true) }
        // The duplicate "a" collapses: the merged map below expects the set {"a", "b"}.
        val sets = HashMap<String, Array<String>>().also { CustomPropertiesDto.putStringSet(it, "tags", arrayOf("a", "a", "b")) }
        val custom = CustomPropertiesDto(ints, floats, doubles, strings, bools, sets)

        // Placement ids "banner", "banner", "rewarded" become the two-element set checked below.
        val settings = InitSettingsDto(
            true, false, "2.1", arrayOf("banner", "banner", "rewarded"),
            UserPropertiesDto("user-1", 1_000L, InAppPurchaseSummaryDto(4.5, "USD", 2), custom),
            ConsentInformationDto(true, null, false, null, CMPDebugSettingDto("EEA", arrayOf("dev1"))),
        ).toInitSettings()

        // The six typed maps merge into one key-to-value map; no key repeats across them, so
        // nothing is overwritten.
        assertEquals(
            mapOf("level" to 7, "ratio" to 0.5f, "spent" to 9.99, "guild" to "north", "vip" to true, "tags" to setOf("a", "b")),
            settings.userProperties!!.customProperties.all
        )
        assertEquals(setOf("banner", "rewarded"), settings.placementIds)
        // The Long install date becomes a Date of that many milliseconds.
        assertEquals(Date(1_000L), settings.userProperties!!.installDate)
        assertEquals(2, settings.userProperties!!.purchaseSummary!!.numberOfPurchases)
        assertEquals(true, settings.test)
        assertEquals("2.1", settings.clientVersion)
        assertFalse(settings.consentInformation!!.isCMPAutomationEnabled)
        // A nullable consent input stays null instead of taking a default.
        assertNull(settings.consentInformation!!.doNotSell)
        assertEquals(listOf("dev1"), settings.consentInformation!!.cmpDebugSettings!!.testDeviceIds)
    }

    @Test
    fun nullPartsStayNullAndOtherValueTypesAreDropped() {
        // Nulls at each level: a null placement array gives null, not an empty set; null consent
        // gives null; null custom properties give an empty CustomProperties.
        val settings = InitSettingsDto(false, true, null, null, UserPropertiesDto(null, null, null, null), null).toInitSettings()
        assertNull(settings.placementIds)
        assertNull(settings.consentInformation)
        assertEquals(CustomProperties(), settings.userProperties!!.customProperties)

        // from keeps only the types it maps: the Int 5 lands in the Int map, while the Long 5L is
        // neither in it nor converted into the Double map.
        val dto = CustomPropertiesDto.from(CustomProperties(mapOf<String, Any>("n" to 5, "big" to 5L)))
        assertEquals(mapOf("n" to 5), dto.intProperties)
        assertEquals(emptyMap<String, Double>(), dto.doubleProperties)
    }

    @Test
    fun callbackDtosCarryTheUnityCodes() {
        val info = InstanceInformation("i1", "Net", "com.Net", 1.5f)
        val result = LoadResult(
            listOf(
                InstanceResult.Failure(info, 30.milliseconds, InstanceError.LoadFailed(3, "NO_FILL", "empty")),
                InstanceResult.Success(info, 2.0f, 12.milliseconds, "cr", null, "x3m", "net"),
                InstanceResult.Unused(info),
            )
        )
        val instances = LoadResultDto.from(result).instances
        // Each InstanceResult kind maps to a code: failure -1, success 0, unused 1.
        assertEquals(listOf(-1, 0, 1), instances.map { it.result })
        // LoadFailed becomes error type 0 with adapter code 3, name and message; the two trailing
        // fields are null here.
        assertEquals(InstanceErrorDto(0, "LoadFailed", 3, "NO_FILL", "empty", null, null), instances[0].error)
        assertEquals(2.0f, instances[1].successEcpm)
        // An unused instance carries no latency.
        assertNull(instances[2].latency)

        // RequestFailed, NoFill and AlreadyUsed map to error types 1, 2 and 3.
        assertEquals(listOf(1, 2, 3), listOf(LoadError.RequestFailed(HttpError.SocketTimeout), LoadError.NoFill, LoadError.AlreadyUsed).map { it.toErrorDto().errorType })
        val showFailed = ShowError.ShowFailed(5, "E").toDto()
        // ShowFailed is type 3 and carries its adapter code and name.
        assertEquals(listOf(3, 5, "E"), listOf(showFailed.type, showFailed.adapterCode, showFailed.errorName))
        assertEquals(ShowErrorDto.Loading, ShowError.Loading.toDto().type)
        // Success is result 0 with the session id and a null third field; ReInit is result 2.
        assertEquals(InitResultDto(0, "s1", null), InitResult.Success("s1").toInitResultDto())
        assertEquals(2, InitResult.Error.ReInit.toInitResultDto().result)

        // A network failure carries its error: InvalidConfiguration maps to type 5 and keeps the
        // key.
        val mediation = MediationResult(listOf(NetworkInitResult.Success("A"), NetworkInitResult.Failure("B", InstanceError.InvalidConfiguration("key")))).toMediationResultDto()
        assertEquals(NetworkInitResultDto(true, "A", null), mediation.networks[0])
        assertEquals(5, mediation.networks[1].error!!.errorType)
        assertEquals("key", mediation.networks[1].error!!.invalidConfigurationKey)
    }
}
