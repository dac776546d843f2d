package com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model

/**
 * A mediator's own debugger, opened through a static method found by class name.
 */
data class MediatorDebugger(val classname: String, val method: String)
