/*
 * Checks that the provider builds a mediation network from a class name by reflection. It returns
 * a fresh object on every call. When the name cannot be loaded, names a class that is not a
 * network, or names a type with no constructor, it returns AdapterLoadError.InvalidClassname.
 */
package com.drabenex.xmediator.core.infrastructure.providers

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.mediation.applovin.XMediatorAppLovinMediationNetwork
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MediationNetworkClassProviderTest {

    /**
     * JUnit creates a new test class instance for every test method, so this provider never
     * carries state from one test into another.
     */
    private val provider = MediationNetworkClassProvider()

    @Test
    fun buildsTheNetworkNamedByTheServer() {
        val className = "com.drabenex.xmediator.mediation.applovin.XMediatorAppLovinMediationNetwork"

        val first = provider.create(className)
        val second = provider.create(className)

        assertTrue(first is Either.Success && first.value is XMediatorAppLovinMediationNetwork)
        // each call builds a new network; the caching provider keeps one per name
        assertNotSame((first as Either.Success).value, (second as Either.Success).value)
    }

    @Test
    fun unknownOrWrongClassesAreInvalidClassnames() {
        // A name that Class.forName cannot resolve gives the same error as the two cases below, so
        // callers see one error for every unusable name.
        assertEquals(error(AdapterLoadError.InvalidClassname), provider.create("com.drabenex.xmediator.mediation.NoSuchNetwork"))
        // loads, but is not a network
        assertEquals(error(AdapterLoadError.InvalidClassname), provider.create("java.lang.Object"))
        // a network contract has no constructor
        assertEquals(
            error(AdapterLoadError.InvalidClassname),
            provider.create("com.drabenex.xmediator.core.domain.mediation.MediationNetwork")
        )
    }
}
