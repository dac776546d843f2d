/*
 * Guards the ironSource SDK so that only one caller class may initialize it. The first class
 * passed to checkInit is remembered, and later calls succeed only for that same class.
 */
package com.drabenex.xmediator.mediation.ironsource

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal object IronSourceSdkInitChecker {

    private val mutex = Mutex()
    private var initializationClass: Class<*>? = null

    /**
     * Because withLock is inline, the early return leaves checkInit directly and still releases
     * the lock. The mutex stops two concurrent callers from both seeing null and each storing
     * their own class. For example, A then A gives success, while A then B gives ReInitialization.
     */
    suspend fun checkInit(clazz: Class<*>): Either<AdapterLoadError.ReInitialization, Unit> =
        mutex.withLock {
            initializationClass
                ?.let { storedClass ->
                    if (storedClass != clazz) {
                        return error(AdapterLoadError.ReInitialization)
                    }
                    success(Unit)
                }
                ?: run {
                    initializationClass = clazz
                    success(Unit)
                }
        }
}
