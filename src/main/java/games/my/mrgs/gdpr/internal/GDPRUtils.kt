/*
 * Chooses which agreement HTML asset and which localization the GDPR dialog uses, and checks that
 * an asset exists. A non-empty file name from the show params always wins. Otherwise a built-in
 * default is picked by show reason, regulation and advertising. Localization is matched to the
 * device locale, with English as the fallback.
 */
package games.my.mrgs.gdpr.internal

import android.content.Context
import android.util.Log

import androidx.annotation.VisibleForTesting

import games.my.mrgs.gdpr.MRGSGDPRAgreement
import games.my.mrgs.gdpr.MRGSGDPRLocalization
import games.my.mrgs.gdpr.MRGSGDPRRegulation
import games.my.mrgs.gdpr.MRGSGDPRShowParams
import games.my.mrgs.gdpr.MRGSGDPRShowReason

import java.io.File
import java.io.IOException
import java.util.Locale

internal const val DEFAULT_LOCALIZATION_LANGUAGE = "en"

private const val BASIC_INIT_FILE = "mrgsgdpr.html"
private const val BASIC_INIT_FILE_ADV = "mrgsgdpr_advertising.html"
private const val BASIC_UPDATE_FILE = "mrgsgdpr_update.html"
private const val BASIC_UPDATE_FILE_ADV = "mrgsgdpr_update_advertising.html"
private const val BASIC_PUBLISHER_FILE = "mrgsgdpr_publisher_update.html"
private const val BASIC_PUBLISHER_FILE_PIPA = "mrgspipa_advertising.html"

internal fun findSuitableXmlFile(params: MRGSGDPRShowParams,
                                 reason: MRGSGDPRShowReason,
                                 agreement: MRGSGDPRAgreement?,
                                 advertisingDisabled: Boolean): String? {
    return when {
        //We use PIPA document for the initial agreement under PIPA regulation
        reason == MRGSGDPRShowReason.INITIAL && agreement?.regulation == MRGSGDPRRegulation.PIPA -> {
            // Initial consent under PIPA always uses the PIPA document and ignores the advertising
            // setting, so this branch must stay before the generic INITIAL one.
            params.pipaInitialAgreementFile.takeIf { !it.isNullOrEmpty() } ?: BASIC_PUBLISHER_FILE_PIPA
        }
        reason == MRGSGDPRShowReason.INITIAL -> {
            findInitialSuitableXmlFile(params.initialAgreementFile, params.withAdvertising())
        }
        reason == MRGSGDPRShowReason.VERSION_UPDATE -> {
            // The update shows advertising text only if the params ask for it and advertising is
            // not disabled; requested but disabled gives the plain update file.
            findUpdateSuitableXmlFile(params.updateAgreementFile, params.withAdvertising() && !advertisingDisabled)
        }
        reason == MRGSGDPRShowReason.PUBLISHER_UPDATE -> {
            findPublisherSuitableXmlFile(params.publisherUpdateFile)
        }
        else -> {
            // Any other reason has no document, so the caller gets null.
            null
        }
    }
}

@VisibleForTesting
internal fun findInitialSuitableXmlFile(initialFile: String?, withAdvertising: Boolean): String {
    // A null or empty custom name falls back to a built-in file: null with advertising gives
    // mrgsgdpr_advertising.html.
    return initialFile.takeIf { !it.isNullOrEmpty() } ?: if (withAdvertising) BASIC_INIT_FILE_ADV else BASIC_INIT_FILE
}

@VisibleForTesting
internal fun findUpdateSuitableXmlFile(updateFile: String?, withAdvertising: Boolean): String {
    return updateFile.takeIf { !it.isNullOrEmpty() } ?: if (withAdvertising) BASIC_UPDATE_FILE_ADV else BASIC_UPDATE_FILE
}

@VisibleForTesting
internal fun findPublisherSuitableXmlFile(publisherFile: String?): String {
    return publisherFile.takeIf { !it.isNullOrEmpty() } ?: BASIC_PUBLISHER_FILE
}

internal fun finSuitableLocalization(localizations: List<MRGSGDPRLocalization>): MRGSGDPRLocalization? {
    val localeMap = mutableMapOf<String, MRGSGDPRLocalization?>()

    localizations.forEach {
        // A later entry with the same language replaces an earlier one.
        localeMap[it.language] = it
    }

    val currentLocale = Locale.getDefault()
    val lang = currentLocale.language + "-" + currentLocale.country

    // The full tag, such as 'ru-RU', is tried first, then the bare language, such as 'ru'.
    val suitableLocalization = localeMap[lang] ?: localeMap[currentLocale.language]
    if (suitableLocalization != null) {
        Log.w("MRGSGDPR", "Find localization for locale: $lang")
        return suitableLocalization
    }

    // English is the last resort; if it is also absent, null is returned.
    localeMap[DEFAULT_LOCALIZATION_LANGUAGE]?.let {
        Log.w("MRGSGDPR", "Find localization for default language: $DEFAULT_LOCALIZATION_LANGUAGE")
        return it
    }

    Log.w("MRGSGDPR", "Couldn't find localization neither for locale: $lang nor for default language: en")

    return null
}

@Throws(IllegalStateException::class, IOException::class)
internal fun Context.checkAssets(pathname: String) {
    val file = File(pathname)
    // Lists the directory that holds the path, or the assets root when it has no parent, and
    // requires the file name among its entries; 'gdpr/x.html' looks for x.html in 'gdpr'.
    val assetList = assets.list(file.parent ?: "")
        ?: throw IllegalStateException("assets list is null.")
    if (!assetList.contains(file.name)) {
        throw IllegalStateException(" Couldn't find file in assets: $pathname")
    }
}
