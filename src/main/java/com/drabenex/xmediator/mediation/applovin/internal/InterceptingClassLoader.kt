/*
 * Class loader that delegates to its parent except for the blocked name, which it refuses with
 * ClassNotFoundException. Every request is logged.
 */
package com.drabenex.xmediator.mediation.applovin.internal

import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

internal class InterceptingClassLoader(parent: ClassLoader, private val blockedClass: String) :
    ClassLoader(parent) {
    public override fun loadClass(name: String, resolve: Boolean): Class<*> {
        XMediatorLogger.debug(LogCategories.maxDebugCategory) { "InterceptingClassLoader class: $name" }
        if (name.contains("com.applovin")) {
            XMediatorLogger.debug(LogCategories.maxDebugCategory) { "CL loading class: $name" }
        }
        // This is a substring test on blockedClass, so the exact name or any fragment of it is
        // refused.
        if (blockedClass.contains(name)) {
            XMediatorLogger.info(LogCategories.maxDebugCategory) { "CL throwing CNF: $name" }
            // Bypass loading
            throw ClassNotFoundException(name)
        }
        return super.loadClass(name, resolve)
    }
}
