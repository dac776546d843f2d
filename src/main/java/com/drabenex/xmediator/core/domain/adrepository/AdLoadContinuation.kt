/*
 * A continuation object that re-enters AdResolver.resolve, carrying the values resolve keeps
 * across a suspension in plain fields. When it is resumed, invokeSuspend stores the resumed value,
 * flags resumeLabel and calls resolve again with itself.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.drabenex.xmediator.core.domain.adrepository

import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.domain.waterfall.entities.LifecycleInfo

import java.lang.ref.WeakReference

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class AdLoadContinuation(val owner: AdResolver, completion: Continuation<Any?>?) : ContinuationImpl(completion) {
        @JvmField
        var caller: AdResolver? = null
        @JvmField
        var placementId: String? = null
        @JvmField
        var customProperties: CustomProperties? = null
        @JvmField
        var requestId: String? = null
        @JvmField
        var instance: LifecycleInfo? = null
        @JvmField
        var activityRef: WeakReference<Any?>? = null
        @JvmField
        var result: Any? = null
        @JvmField
        var resumeLabel: Int = 0
        override fun invokeSuspend(result: Any?): Any? {
            this.result = result
            // Sets the sign bit while keeping the low bits, so label 1 becomes 0x80000001, a
            // negative number.
            resumeLabel = resumeLabel or Int.MIN_VALUE
            // Passes null as the first argument and this object as the continuation, so resolve
            // can read back the stored fields.
            val m = owner.resolve(null, this)
            return m
        }
    }
