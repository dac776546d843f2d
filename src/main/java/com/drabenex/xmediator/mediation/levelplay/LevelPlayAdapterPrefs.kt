/*
 * Stores a one-way boolean flag in private shared preferences: it is only ever written as true,
 * and a read returns false until then.
 */
package com.drabenex.xmediator.mediation.levelplay

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit

internal object LevelPlayAdapterPrefs {
	private const val FIELD_TEST_SUITE_FLAG = "x3m_integration_test_suite_flag"

	private fun prefs(context: Context): SharedPreferences =
		context.getSharedPreferences("x3m_levelplay_test_suite_prefs", Context.MODE_PRIVATE)

	fun isTestSuiteFlagSet(context: Context): Boolean {
		return prefs(context).getBoolean(FIELD_TEST_SUITE_FLAG, false)
	}

	fun setTestSuiteFlag(context: Context) {
		// The KTX edit applies asynchronously by default, while later reads see the in-memory
		// value.
		prefs(context).edit { putBoolean(FIELD_TEST_SUITE_FLAG, true) }
	}
}
