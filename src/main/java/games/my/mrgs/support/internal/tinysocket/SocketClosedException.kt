/*
 * SocketException the reader throws for a server close frame, or when that frame's payload is cut
 * short.
 */
package games.my.mrgs.support.internal.tinysocket

import androidx.annotation.RestrictTo

import java.net.SocketException

@RestrictTo(RestrictTo.Scope.LIBRARY)
class SocketClosedException(msg: String) : SocketException(msg)
