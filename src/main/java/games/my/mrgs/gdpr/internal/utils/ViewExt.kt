/*
 * Shortcuts that show a view or remove it from layout. GONE, unlike INVISIBLE, also frees the
 * space the view took.
 */
package games.my.mrgs.gdpr.internal.utils

import android.view.View
import androidx.annotation.RestrictTo

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal fun View.show() {
    visibility = View.VISIBLE
}

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal fun View.hide() {
    visibility = View.GONE
}
