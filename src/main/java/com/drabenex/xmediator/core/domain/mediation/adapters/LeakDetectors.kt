package com.drabenex.xmediator.core.domain.mediation.adapters

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.util.Collections
import java.util.WeakHashMap

/**
 * The shared leak detector. Released adapters are held weakly, so the record never keeps one
 * alive.
 */
object LeakDetectors : LeakDetector {

    private val released: MutableSet<Any> = Collections.synchronizedSet(Collections.newSetFromMap(WeakHashMap()))

    override fun release(adapter: Any) {
        if (!released.add(adapter)) {
            XMediatorLogger.warning(Category.default) {
                "Adapter ${adapter.javaClass.simpleName}@${System.identityHashCode(adapter)} released twice"
            }
        }
    }
}
