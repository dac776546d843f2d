/*
 * Thrown by the reader when a frame header has mask or reserved bits set.
 */
package games.my.mrgs.support.internal.tinysocket

import androidx.annotation.RestrictTo

import java.io.IOException

@RestrictTo(RestrictTo.Scope.LIBRARY)
class IrrecoverableException(message: String) : IOException(message)
