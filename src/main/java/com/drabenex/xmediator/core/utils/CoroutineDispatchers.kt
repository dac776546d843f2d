package com.drabenex.xmediator.core.utils

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlin.coroutines.CoroutineContext

/**
 * The dispatchers the SDK runs on. main serves views and listeners, io network and storage,
 * computation (also named background, context, scopeContext) the SDK's own scopes.
 */
class CoroutineDispatchers(
    mainDispatcher: CoroutineDispatcher = Dispatchers.Main,
    ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
    computationDispatcher: CoroutineDispatcher = Dispatchers.Default,
) {

    /**
     * Callers use a dispatcher both as a coroutine context and through .value, so it is both.
     */
    class Dispatcher(val value: CoroutineDispatcher) : CoroutineContext by value

    val main = Dispatcher(mainDispatcher)
    val io = Dispatcher(ioDispatcher)
    val computation = Dispatcher(computationDispatcher)

    val dispatcher get() = main
    val coroutineContext: CoroutineContext get() = main
    val ioContext get() = io
    val ioDispatcher get() = io
    val background get() = computation
    val backgroundDispatcher get() = computation
    val context get() = computation
    val scopeContext get() = computation
}
