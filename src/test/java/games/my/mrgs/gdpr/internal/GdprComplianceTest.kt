/*
 * Tests the GDPR module against the local server and in isolation. In the first test the server's
 * country decides the agreement's regulation, which together with the show reason picks an asset
 * document that MRGSWebViewActivity loads, with its loader hidden shortly after the page finishes.
 * Other tests cover the publisher update, the document choice for each reason, locale fallback for
 * localizations, and delivery of dialog results on the main looper.
 */
package games.my.mrgs.gdpr.internal

import android.app.Activity
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.ProgressBar
import games.my.mrgs.features.FeatureTestSupport.awaitMain
import games.my.mrgs.features.FeatureTestSupport.startServer
import games.my.mrgs.gdpr.MRGSGDPRLocalization
import games.my.mrgs.gdpr.MRGSGDPRRegulation
import games.my.mrgs.gdpr.MRGSGDPRShowParams
import games.my.mrgs.gdpr.MRGSGDPRShowReason
import games.my.mrgs.gdpr.R
import games.my.mrgs.gdpr.internal.ui.web.MRGSWebViewActivity
import games.my.mrgs.internal.MRGSHost
import games.my.mrgs.internal.api.RestClient
import java.time.Duration
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GdprComplianceTest {

    @Test
    fun complianceInfoChoosesTheDocumentShownInTheWebPage() {
        val server = startServer()
        // Country FR with agreement version 4 leads the reply to mark the user as under GDPR.
        server.setCountry("FR")
        server.setAgreement(4, 1712000000L, "")
        val api = Api(MRGSHost(server.url(), server.url()), RestClient.mrgs())

        val info = runBlocking { api.complianceInfo("777") }
        assertEquals("FR", info.country)
        assertTrue(info.isUnderGDPR)
        assertEquals(4, info.agreementVersion)
        assertEquals(1712000000L, info.agreementTime)
        assertTrue(info.serverTimeUnix > 0)
        val agreement = Agreement(info)
        assertEquals(MRGSGDPRRegulation.GDPR, agreement.regulation)

        val file = findSuitableXmlFile(MRGSGDPRShowParams(advertising = true), MRGSGDPRShowReason.INITIAL, agreement, false)!!
        assertEquals("mrgsgdpr_advertising.html", file)
        val app = RuntimeEnvironment.getApplication()
        // checkAssets throws IllegalStateException for a file absent from the assets, so passing
        // here means the chosen document exists.
        app.checkAssets(file)

        val opener = Robolectric.buildActivity(Activity::class.java).setup().get()
        MRGSWebViewActivity.start(opener, "Agreement", "file:///android_asset/$file")
        val intent = shadowOf(opener).nextStartedActivity
        // The intent produced by start is used to build the activity, so the page reads its title
        // and URL from it.
        val page = Robolectric.buildActivity(MRGSWebViewActivity::class.java, intent).setup().get()
        val webView = page.findViewById<WebView>(R.id.web_view)
        assertEquals("file:///android_asset/$file", shadowOf(webView).lastLoadedUrl)
        assertEquals("Agreement", page.title)
        val loader = page.findViewById<ProgressBar>(R.id.loader_view)
        assertEquals(View.VISIBLE, loader.visibility)
        // Page finished is signalled by hand through the shadow's WebViewClient.
        shadowOf(webView).webViewClient.onPageFinished(webView, "file:///android_asset/$file")
        // After 200 ms the loader is still shown and after 300 ms in total it is gone, so it hides
        // between 200 and 300 ms after the page finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertEquals(View.VISIBLE, loader.visibility)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals(View.GONE, loader.visibility)
        server.close()
    }

    @Test
    fun agreementUpdateAndPublisherChangeAreReported() {
        val server = startServer()
        // The agreement carries a publisher name, and country KR leads Agreement to PIPA.
        server.setAgreement(5, 1713000000L, "New Games Ltd")
        server.setCountry("KR")
        val api = Api(MRGSHost(server.url(), server.url()), RestClient.mrgs())
        // Called with a gdprHash and the long request flag; the reply's publisher agreement
        // version matches the 5 set above.
        val info = runBlocking { api.complianceInfo("777", gdprHash = "outdated", isLongRequest = true) }
        assertEquals(5, info.publisherAgreementVersion)
        assertEquals("New Games Ltd", Agreement(info).publisher)
        assertEquals(MRGSGDPRRegulation.PIPA, Agreement(info).regulation)
        server.close()
    }

    @Test
    fun documentChoiceFollowsReasonRegulationAndAdvertising() {
        // With both showPIPA and showGDPR set, the initial document chosen below is the PIPA one.
        val pipa = Agreement(ComplianceInfo(org.json.JSONObject("""{"showPIPA":1,"showGDPR":1}""")))
        val plain = MRGSGDPRShowParams()
        val custom = MRGSGDPRShowParams(updateAgreementFile = "docs/update.html", advertising = true)
        assertEquals("mrgspipa_advertising.html", findSuitableXmlFile(plain, MRGSGDPRShowReason.INITIAL, pipa, false))
        // With a null agreement and true as the last argument, the default params give plain
        // mrgsgdpr.html.
        assertEquals("mrgsgdpr.html", findSuitableXmlFile(plain, MRGSGDPRShowReason.INITIAL, null, true))
        assertEquals("mrgsgdpr_update.html",
            findSuitableXmlFile(MRGSGDPRShowParams(advertising = true), MRGSGDPRShowReason.VERSION_UPDATE, null, true))
        // A custom update file in the params is returned as given for a version update, even with
        // advertising on.
        assertEquals("docs/update.html", findSuitableXmlFile(custom, MRGSGDPRShowReason.VERSION_UPDATE, null, false))
        // A publisher update gets the GDPR publisher update file even under the PIPA agreement.
        assertEquals("mrgsgdpr_publisher_update.html", findSuitableXmlFile(plain, MRGSGDPRShowReason.PUBLISHER_UPDATE, pipa, false))

        val app = RuntimeEnvironment.getApplication()
        try {
            // The custom file is chosen by name alone, so checkAssets must reject it when the
            // assets lack it.
            app.checkAssets("docs/update.html")
            fail("a document missing from the assets must be refused")
        } catch (e: IllegalStateException) {
            // expected
        }
    }

    @Test
    fun localizationFallsBackFromLocaleToLanguageToEnglish() {
        // Candidates include both a bare language and a language-region tag.
        val list = listOf(MRGSGDPRLocalization("en"), MRGSGDPRLocalization("pt"), MRGSGDPRLocalization("pt-BR"))
        val saved = Locale.getDefault()
        try {
            // pt_BR matches the full tag, pt_PT falls back to the bare language, German matches
            // neither and gets en, and a list without en gives null.
            Locale.setDefault(Locale("pt", "BR"))
            assertEquals("pt-BR", finSuitableLocalization(list)!!.language)
            Locale.setDefault(Locale("pt", "PT"))
            assertEquals("pt", finSuitableLocalization(list)!!.language)
            Locale.setDefault(Locale.GERMANY)
            assertEquals("en", finSuitableLocalization(list)!!.language)
            assertNull(finSuitableLocalization(listOf(MRGSGDPRLocalization("fr"))))
        } finally {
            // Restoring the locale keeps the change out of later tests in this JVM.
            Locale.setDefault(saved)
        }
    }

    @Test
    fun dialogResultReachesTheReceiverOnTheMainThread() {
        var result: Pair<Boolean, Boolean>? = null
        val receiver = object : GDPRDialogResultReceiver() {
            override fun onAgreementAccepted(accepted: Boolean, isAdvanertisingAccepted: Boolean) {
                result = accepted to isAdvanertisingAccepted
            }
        }
        // RESULT_OK with the advertising flag true gives (true, true).
        receiver.send(Activity.RESULT_OK, Bundle().apply { putBoolean("ADVERTISING_ACCEPT_RESULT", true) })
        // The result is posted to the main looper, so awaitMain has to idle it before result is
        // set.
        assertTrue(awaitMain(2000) { result != null })
        assertEquals(true to true, result)
        result = null
        // RESULT_CANCELED with no bundle gives false for both values.
        receiver.send(Activity.RESULT_CANCELED, null)
        assertTrue(awaitMain(2000) { result != null })
        assertFalse(result!!.first || result!!.second)
    }
}
