/*
 * Checks toApplovinError on AptError: five codes map to AD_DISPLAY_FAILED and three others to
 * their own MaxAdapterError constants, all compared by identity.
 */
package com.elneren.adapters.custom.apptimism

import com.applovin.mediation.adapter.MaxAdapterError
import com.apptimism.ads.AptError
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test

class AptErrorExtTest {

    @Test
    fun aptErrorCodesMapToMaxAdapterErrors() {
        for (code in listOf(19, 10011, 10018, 10019, 10022)) {
            assertSame(MaxAdapterError.AD_DISPLAY_FAILED, AptError(code, "display").toApplovinError())
        }
        assertSame(MaxAdapterError.NOT_INITIALIZED, AptError(2, "init").toApplovinError())
        assertSame(MaxAdapterError.INVALID_LOAD_STATE, AptError(10020, "state").toApplovinError())
        assertSame(MaxAdapterError.WEBVIEW_ERROR, AptError(20011, "webview").toApplovinError())

        // Code 500 is in none of the lists above, so it gets a new error with code -5200 that
        // keeps the AptError's message.
        val other = AptError(500, "No fill").toApplovinError()
        assertEquals(-5200, other.code)
        assertEquals("No fill", other.message)
    }
}
