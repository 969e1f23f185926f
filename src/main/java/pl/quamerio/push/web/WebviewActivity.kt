/*
 * Shows a web page whose URL arrives as an intent extra, with the URL as the screen title and an
 * up button that closes the screen. Only http and https URLs are loaded, and any other URL leaves
 * the WebView empty.
 */
package pl.quamerio.push.web

import android.annotation.SuppressLint
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.AppCompatActivity

import pl.quamerio.push.R

class WebviewActivity : AppCompatActivity() {

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.quamerio_activity_webview)

        val url = intent.getStringExtra("pl.quamerio.push.web.extra-url")
        title = url

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        url?.takeIf { isWebUrl(it) }?.let {
            val webView = findViewById<WebView>(R.id.quamerio_webview)
            webView.webViewClient = WebViewClient()
            // File and content access are turned off while JavaScript is turned on.
            webView.settings.allowFileAccess = false
            webView.settings.allowContentAccess = false
            webView.settings.javaScriptEnabled = true
            webView.loadUrl(it)
        }
    }

    private fun isWebUrl(url: String): Boolean {
        // Scheme matching ignores case, so HTTPS passes. A URL without a scheme gives null, which
        // matches neither.
        val scheme = Uri.parse(url).scheme
        return scheme.equals("http", ignoreCase = true) || scheme.equals("https", ignoreCase = true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when(item.itemId) {
            // The action bar up arrow finishes this activity instead of moving to a parent screen.
            android.R.id.home -> {
                finish()
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    companion object {
        @JvmField
        val DEFAULT_FLAGS = 0
    }
}
