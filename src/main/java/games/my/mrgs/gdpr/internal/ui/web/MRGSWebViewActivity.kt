/*
 * Shows a URL in a WebView under a toolbar with a loading spinner. Callers go through start, which
 * packs the title and url into intent extras that onCreate reads back; a missing or empty url
 * closes the activity at once. The inner client hides the spinner shortly after each page
 * finishes. Back and toolbar-up walk the WebView history first and leave the activity only when
 * there is none.
 */
package games.my.mrgs.gdpr.internal.ui.web

import android.content.Context
import android.content.Intent
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.webkit.SslErrorHandler
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import games.my.mrgs.gdpr.R
import games.my.mrgs.gdpr.internal.utils.hide
import games.my.mrgs.gdpr.internal.utils.show
import games.my.mrgs.internal.utils.EdgeToEdge
import games.my.mrgs.internal.utils.SystemBarStyle

/**
 * @suppress
 */
internal class MRGSWebViewActivity : AppCompatActivity(R.layout.mrgs_activity_gdpr_web_view) {

    private lateinit var loaderView: ProgressBar
    private lateinit var webView: WebView

    companion object {
        /**
         * The extra keys "title" and "url" must match the ones onCreate reads; a null title ends
         * up shown as an empty title.
         */
        fun start(context: Context, title: String?, url: String) {
            val intent = Intent(context, MRGSWebViewActivity::class.java).apply {
                putExtra("title", title)
                putExtra("url", url)
            }
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        val style = SystemBarStyle.dark(EdgeToEdge.defaultDarkScrim)
        EdgeToEdge.enable(this, style)

        super.onCreate(savedInstanceState)

        val url = intent.getStringExtra("url")
        // Returning right after finish means no views are looked up and loadUrl never runs, so
        // both lateinit fields stay unset.
        if (url.isNullOrEmpty()) {
            Log.d("MRGSWebViewActivity", "url cannot be null or empty")
            finish()
            return
        }

        setUpToolbar(intent.getStringExtra("title") ?: "")

        loaderView = findViewById(R.id.loader_view)
        webView = findViewById(R.id.web_view)
        setUpWebView(webView)
        loaderView.show()
        webView.loadUrl(url)
    }

    private fun setUpToolbar(title: String) {
        setTitle(title)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
            it.setHomeButtonEnabled(true)
        }
    }

    private fun setUpWebView(webView: WebView) {
        webView.webViewClient = WebClient()
        webView.isVerticalScrollBarEnabled = true
        webView.isHorizontalScrollBarEnabled = false
        // JavaScript and DOM storage are turned on for the loaded pages, and font minimums of 1
        // leave small page text unenlarged.
        webView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            minimumFontSize = 1
            minimumLogicalFontSize = 1
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            webView.settings.safeBrowsingEnabled = false
        }
    }

    @Suppress("DEPRECATION")
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    @Suppress("DEPRECATION")
    override fun onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    private inner class WebClient : WebViewClient() {
        val handler: Handler = Handler(Looper.getMainLooper())

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            // The spinner is hidden 250 ms after the page finishes, posted on the main looper
            // because hideLoader touches views.
            handler.postDelayed({
                hideLoader()
            }, 250)
        }

        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
            Log.e("MRGSWebViewActivity", "MRGSGDPRWebViewClient#onReceivedSslError: $error")
            // Default WebViewClient handling cancels the load, so on an SSL error the page stays
            // unloaded and the error is only logged.
            super.onReceivedSslError(view, handler, error)
        }
    }

    private fun hideLoader() {
        try {
            loaderView.hide()
        } catch (e: Exception) {
            Log.e("MRGSWebViewActivity", "Hide loader failed: " + e.message, e)
        }
    }
}
