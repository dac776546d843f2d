/*
 * Adds a logging category for context-provider messages to Category's companion.
 */
package com.weldedor.android.xmediator.core.domain.context

import com.drabenex.xmediator.core.utils.logging.Category

internal val Category.Companion.contextProvider get() = Category("CONTEXT-PROVIDER")
