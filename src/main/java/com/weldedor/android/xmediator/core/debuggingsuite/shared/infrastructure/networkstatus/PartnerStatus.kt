/*
 * Turns a partner into a NetworkStatus by checking whether its adapter class can be found by its
 * class name.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.networkstatus

import com.drabenex.xmediator.core.domain.initialization.entities.Partner
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatus

/**
 * A partner whose adapter class loads is Successful; otherwise its adapter is missing.
 */
internal fun Partner.toNetworkStatus(adapterVersion: String?): NetworkStatus =
    if (isClassPresent(classname)) {
        NetworkStatus.Successful(name, classname, adapterVersion)
    } else {
        NetworkStatus.AdapterMissing(name, classname)
    }

internal fun isClassPresent(classname: String?): Boolean =
    classname != null && try {
        // Passing false skips static initialization, so the check runs none of the class's code. A
        // LinkageError also counts as absent.
        Class.forName(classname, false, NetworkStatus::class.java.classLoader)
        true
    } catch (e: ClassNotFoundException) {
        false
    } catch (e: LinkageError) {
        false
    }
