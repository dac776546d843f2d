package games.my.mrgs.showcase.internal.data

import android.graphics.Bitmap
import androidx.annotation.RestrictTo

/**
 * A banner image; bitmap is null while it is not loaded.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
internal class Image(val bitmap: Bitmap?)
