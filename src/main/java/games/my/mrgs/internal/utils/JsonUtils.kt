/*
 * Returns null when the key is absent; otherwise returns whatever optString gives for it.
 */
package games.my.mrgs.internal.utils

import androidx.annotation.RestrictTo
import org.json.JSONObject

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
fun JSONObject.optStringOrNull(name: String): String? =
    if (has(name)) optString(name) else null
