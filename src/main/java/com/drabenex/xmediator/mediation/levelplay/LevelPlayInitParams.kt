/*
 * Parses the adapter's loosely typed configuration map into a LevelPlayInitParams value. Each
 * value is converted to a string first, so a flag is true only for "true" in any letter case, and
 * anything else or a missing key means false. Only a missing app_key fails, with
 * InvalidConfiguration. The disabled-adapter set comes from keys that follow a naming pattern, and
 * only when an opt-in key is present.
 */
package com.drabenex.xmediator.mediation.levelplay

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.mediation.ironsource.Consent
import kotlin.text.removePrefix
import kotlin.text.removeSuffix
import kotlin.text.startsWith

data class LevelPlayInitParams(
	val verbose: Boolean,
	val appKey: String,
	val userId: String?,
	val enableIntegrationTestSuite: Boolean,
	val autoReloadFullscreenDisabled: Boolean,
	val automaticRewardedDisabled: Boolean,
	val enableDebugLogs: Boolean,
	val useNewRewardedAPI: Boolean,
	val consent: Consent,
	val priceFloor: Double?,
	val adaptersCanBeDisabled: Boolean,
	val adaptersDisabled: Set<String>?
) {
	companion object {
		fun createFrom(params: Map<String, Any?>): Either<AdapterLoadError, LevelPlayInitParams> {
			val verbose = params["verbose"]?.toString()?.toBoolean() ?: false
			val appKey = params["app_key"]?.toString() ?: return error(AdapterLoadError.InvalidConfiguration)
			val userId = params["adapter_user_id"]?.toString()
			// A non-numeric value gives null rather than an error.
			val priceFloor = params["_pf"]?.toString()?.toDoubleOrNull()
			val enableIntegrationTestSuite = params["adapter_levelplay_test_suite"]?.toString()?.toBoolean() ?: false
			val autoReloadFullscreenDisabled =
				params["adapter_levelplay_reload_fullscreen_disabled"]?.toString()?.toBoolean() ?: false
			val automaticRewardedDisabled =
				params["adapter_levelplay_auto_rewarded_disabled"]?.toString()?.toBoolean() ?: false
			val enableDebugLogs = params["adapter_irs_debug_logs"]?.toString()?.toBoolean() ?: false
			// The key names a disabled switch, so the value is negated when the instance is built:
			// absent or false makes useNewRewardedAPI true.
			val useNewRewardedAPI = params["adapter_levelplay_new_rewarded_api_disabled"]?.toString()?.toBoolean() ?: false
			// The key's presence alone turns this on, even if its value is false.
			val adaptersCanBeDisabled = params.containsKey("adapter_levelplay_adapters_can_be_disabled")
			val adapterDisabledSet = params.adaptersDisabled(adaptersCanBeDisabled)
			return success(
				LevelPlayInitParams(
					verbose,
					appKey,
					userId,
					enableIntegrationTestSuite,
					autoReloadFullscreenDisabled,
					automaticRewardedDisabled,
					enableDebugLogs,
					useNewRewardedAPI.not(),
					Consent.createFrom(params),
					priceFloor,
					adaptersCanBeDisabled,
					adapterDisabledSet
				)
			)
		}

		private fun Map<String, Any?>.adaptersDisabled(adaptersCanBeDisabled: Boolean): Set<String>? {
			// Without the opt-in key the result is null, not an empty set.
			if (adaptersCanBeDisabled.not()) {
				return null
			}
			val prefix = "adapter_levelplay_"
			val suffix = "_disabled"
			val disabled = this.filterKeys { it.startsWith(prefix) }
			val result = disabled.mapKeys { (key, _) ->
				key.removePrefix(prefix).removeSuffix(suffix)
			}
			// Keys with an underscore left are dropped, so multi-word settings are excluded.
			// Example: adapter_levelplay_foo_disabled gives foo and adapter_levelplay_test_suite
			// gives test_suite, which is dropped, leaving {foo}. The suffix is optional, so
			// adapter_levelplay_bar also yields bar.
			return result
				.map { it.key }
				.filter { it.contains("_").not() }
				.toSet()
		}
	}
}
