/*
 * Helpers for the My.Games auth module: building the redirect scheme and reading a hub page's
 * params.
 */
package games.my.mrgs.authentication.mygames.internal

import androidx.annotation.RestrictTo
import games.my.mrgs.MRGSApplication
import games.my.mrgs.authentication.mygames.MRGSMyGamesHubPage

@RestrictTo(RestrictTo.Scope.LIBRARY)
fun customRedirectScheme(): String {
    val appName = MRGSApplication.getInstance().packageName
    // Underscores become dots, so "a_b.c" gives "a.b.c". A null package name gives an empty
    // string.
    return appName?.replace("_", ".") ?: ""
}

@RestrictTo(RestrictTo.Scope.LIBRARY)
fun retrieveParams(page: MRGSMyGamesHubPage): Map<String, Any> = page.params
