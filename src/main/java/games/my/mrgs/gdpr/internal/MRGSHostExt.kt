package games.my.mrgs.gdpr.internal

import androidx.annotation.RestrictTo
import androidx.annotation.RestrictTo.Scope.LIBRARY
import games.my.mrgs.internal.MRGSHost

/**
 * Compliance info endpoint of the MRGS back end for a project; it already carries a query, so
 * more parameters are appended with '&'.
 */
@RestrictTo(LIBRARY)
internal fun MRGSHost.complianceInfo(projectId: String): String =
    makeEndpoint(projectId, "gdpr/complianceInfo/?platform=android")
