package com.drabenex.xmediator.core.domain.initialization

import com.drabenex.xmediator.core.domain.initialization.session.InitializationIdFactory
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The SDK's initialization session: an id made when the SDK starts, and the observers told when a
 * new session replaces it.
 */
class InitializationSession(
    private val idFactory: InitializationIdFactory,
    @Suppress("unused") private val dispatchers: CoroutineDispatchers,
) {
    class Session(val id: String)

    @Volatile
    var session: Session = Session(idFactory.create())
        private set

    val sessionChangeObservers: MutableList<() -> Unit> = CopyOnWriteArrayList()

    fun sessionId(): String = session.id
}
