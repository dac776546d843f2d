/*
 * Runs under Robolectric. ConsentService stores the app's ConsentInformation in ConsentStore.
 * ConsentRepository.getConsent returns it together with CMP values read from the app's default
 * shared preferences. ConsentDefaults(0) supplies gdprApplies while the CMP has stored nothing.
 */
package com.drabenex.xmediator.core.domain.consent

import android.content.Context
import org.robolectric.RuntimeEnvironment
import com.drabenex.xmediator.consent.ConsentService
import com.drabenex.xmediator.consent.ConsentStore
import com.drabenex.xmediator.core.api.entities.ConsentInformation
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ConsentRepositoryTest {

    private val application = RuntimeEnvironment.getApplication()
    private val store = ConsentStore(application)
    /**
     * The 0 passed here is the gdprApplies the first assertion expects.
     */
    private val repository = ConsentRepository(ConsentDefaults(0), store)
    private val service = ConsentService(store, repository)

    @Test
    fun joinsTheAppConsentWithWhatTheCmpStored() = runBlocking {
        service.setConsentInformation(ConsentInformation(hasUserConsent = true, isChildDirected = false))
        // nothing stored by a CMP yet: the default gdprApplies
        assertEquals(CmpConsentInformation(gdprApplies = 0), repository.getConsent().consentInformation)

        // The CMP keys are written into the file named packageName + "_preferences", the default
        // shared preferences file. commit writes synchronously, so the values are in place before
        // the next getConsent.
        application.getSharedPreferences(application.packageName + "_preferences", Context.MODE_PRIVATE).edit()
            .putInt("IABTCF_gdprApplies", 1)
            .putString("IABTCF_TCString", "tc")
            .putString("IABUSPrivacy_String", "1YNN")
            .commit()
        // a later setting replaces the earlier one, a null value is not kept
        service.setConsentInformation(ConsentInformation(doNotSell = true))

        val consent = repository.getConsent()
        assertEquals(ConsentInformation(doNotSell = true), consent.consent)
        // 1 comes from IABTCF_gdprApplies, "tc" from IABTCF_TCString and "1YNN" from
        // IABUSPrivacy_String. The last value is null because nothing else was written.
        assertEquals(CmpConsentInformation(1, "tc", "1YNN", null), consent.consentInformation)
        // the app's setting outlives the store that saved it
        assertEquals(ConsentInformation(doNotSell = true), ConsentStore(application).getConsentInformation())
    }
}
