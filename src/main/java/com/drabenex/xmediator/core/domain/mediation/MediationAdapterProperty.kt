package com.drabenex.xmediator.core.domain.mediation

/**
 * A setting pushed to a configurable network; Updated carries its new value.
 */
sealed class MediationAdapterProperty<out T> {
    data class Updated<out T>(val value: T) : MediationAdapterProperty<T>()
}
