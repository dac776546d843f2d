package games.my.mrgs.internal.utils

import androidx.annotation.RestrictTo
import games.my.mrgs.internal.MRGSReflection

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
object Classes {
    @JvmStatic
    fun isExist(className: String): Boolean = MRGSReflection.isClassExists(className)
}
