/*
 * A class loader that refuses one class name prefix. It throws ClassNotFoundException for any name
 * starting with blockedClass and hands every other request to the parent through the standard
 * loadClass. It logs every request it receives, with an extra log line for names under
 * com.ironsource.adapters.
 */
package com.drabenex.xmediator.mediation.levelplay.utils

import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.levelplay.debugCategory

class InterceptingClassLoader(
    parent: ClassLoader,
    private val blockedClass: String
) : ClassLoader(parent) {

    @Throws(ClassNotFoundException::class)
    override fun loadClass(name: String, resolve: Boolean): Class<*> {
        XMediatorLogger.debug(debugCategory) { "InterceptingClassLoader class: $name" }
        if (name.contains("com.ironsource.adapters")) {
            XMediatorLogger.debug(debugCategory) { "CL loading class: $name" }
        }

        // Interception logic: Block loading of specific LevelPlay adapters
        if (name.startsWith(blockedClass)) {
            XMediatorLogger.debug(debugCategory) { "CL throwing CNF : $name" }
            throw ClassNotFoundException(name)
        }
        return super.loadClass(name, resolve)
    }
}
