package games.my.mrgs.authentication.mygames.internal

import androidx.annotation.RestrictTo
import games.my.mrgs.MRGSApplication
import games.my.mrgs.MRGService

/**
 * Package name of the app MRGS was started with, or null before MRGService is started.
 */
@get:RestrictTo(RestrictTo.Scope.LIBRARY)
internal val MRGSApplication.packageName: String?
    get() = MRGService.getAppContext()?.packageName
