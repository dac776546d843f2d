/*
 * Pins down the Either helpers. success() and error() build the two sides. map and flatMap touch
 * only successes, and mapOrNull sees both sides. alsoOnSuccess and doOnError keep the original
 * value unless their block returns an error. mapOnError can recover or change the error type.
 */
package com.drabenex.xmediator.core.domain.core

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class EitherTest {

    /**
     * The left type, String, holds errors and the right type, Int, holds successes; both tests
     * share these two values.
     */
    private val ok: Either<String, Int> = 2.success()
    private val failed: Either<String, Int> = "boom".error()

    @Test
    fun mapAndFlatMapTransformOnlySuccesses() {
        assertEquals(success(3), ok.map { it + 1 })
        assertEquals(error("boom"), failed.map { it + 1 })

        assertEquals(success("2"), ok.flatMap { it.toString().success() })
        assertEquals(error("too small"), ok.flatMap { if (it < 5) "too small".error() else it.success() })
        assertEquals(error("boom"), failed.flatMap { it.success() })

        // mapOrNull runs on both sides, with null for an error
        assertEquals("2", ok.mapOrNull { it?.toString() })
        assertNull(failed.mapOrNull { it?.toString() })
    }

    @Test
    fun sideStepsKeepTheOriginalUnlessTheyFail() {
        var seen = 0
        // The block returns a success of another type (Unit), and the original ok comes back
        // unchanged.
        assertEquals(ok, ok.alsoOnSuccess { seen = it; Unit.success() })
        assertEquals(2, seen)
        assertEquals(error("rejected"), ok.alsoOnSuccess { "rejected".error() })
        assertEquals(failed, failed.alsoOnSuccess { throw AssertionError("not called on an error") })

        // doOnError keeps the original error when its block succeeds and replaces it when the
        // block returns an error.
        assertEquals(failed, failed.doOnError { Unit.success() })
        assertEquals(error("replaced"), failed.doOnError { "replaced".error() })
        assertEquals(ok, ok.doOnError { throw AssertionError("not called on a success") })
    }

    @Test
    fun mapOnErrorRecoversOrChangesTheErrorType() {
        assertEquals(success(0), failed.mapOnError { 0.success() })
        // "boom" has length 4, so the error type changes from String to Int.
        assertEquals(error(4), failed.mapOnError { it.length.error() })
        // The block only throws, so nothing can be inferred from it and the type arguments are
        // written out.
        assertEquals(ok, ok.mapOnError<String, Int, Int> { throw AssertionError("not called on a success") })
    }
}
