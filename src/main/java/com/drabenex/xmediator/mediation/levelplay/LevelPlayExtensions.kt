/*
 * Converts values between the mediation core and LevelPlay: ad revenue becomes eCPM, banner sizes
 * become LevelPlay sizes, and impression data becomes adapter impression info.
 * openIntegrationTestSuite either launches the test suite at once or stores a flag and asks the
 * user to reopen the app.
 */
package com.drabenex.xmediator.mediation.levelplay

import android.app.AlertDialog
import android.content.Context
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterImpressionInfo
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.LevelPlayAdSize
import com.unity3d.mediation.impression.LevelPlayImpressionData
import org.json.JSONException

/**
 * Scales revenue by 1000, so revenue 0.002 gives an eCPM of 2.0.
 */
internal val LevelPlayAdInfo.ecpm get(): Float = (revenue * 1000.0).toFloat()

internal fun Float?.toExtrasMap(): Map<String, Any> =
	this?.let { mapOf("reported_ecpm" to it) } ?: emptyMap()

internal fun BannerSize.toLevelPlayAdSize(): LevelPlayAdSize {
	return when (this) {
		BannerSize.Phone -> LevelPlayAdSize.BANNER
		BannerSize.Tablet -> LevelPlayAdSize.LEADERBOARD
		BannerSize.Mrec -> LevelPlayAdSize.MEDIUM_RECTANGLE
		else -> LevelPlayAdSize.BANNER
	}
}

internal fun LevelPlayImpressionData.toAdapterImpressionInfo(): AdapterImpressionInfo {
	return AdapterImpressionInfo(
		ecpm = ((revenue?.toFloat() ?: 0.0f) * 1000.0f),
		networkExtras = adNetwork?.let { mapOf("reported_sub_network" to it) } ?: emptyMap()
	)
}

@Throws(JSONException::class)
internal fun openIntegrationTestSuite(context: Context) {
	if (LevelPlayToggles.enableIntegrationTestSuite) {
		LevelPlay.launchTestSuite(context.applicationContext)
	} else {
		LevelPlayAdapterPrefs.setTestSuiteFlag(context)
		AlertDialog.Builder(context)
			.setTitle("LevelPlay Test Suite")
			.setMessage("You need to reopen the app to launch the Test Suite.")
			.setPositiveButton(android.R.string.ok, null)
			.show()
	}
}
