/*
 * Opens a URL in an in-app WebView screen: open packs the url and title into the intent, and
 * WebPageActivity reads them back to set its title bar and load the page.
 */
package common.feature.core.web

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import com.galvidex.llopl.bbbvbn.BaseActivity
import com.xy.callshow.make.R

object WebPageUtil {
    /** Opens [url] in the app's web page, titled [title]. */
    fun open(context: Context, url: String?, title: String?) {
        // These extra keys must match the ones WebPageActivity reads.
        context.startActivity(
            Intent(context, WebPageActivity::class.java).putExtra("url", url).putExtra("title", title)
        )
    }
}

class WebPageActivity : BaseActivity() {
    override fun getLayoutId() = R.layout.activity_web

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.tv_title).text = intent.getStringExtra("title")
        findViewById<android.view.View>(R.id.iv_back).setOnClickListener { finish() }
    }

    override fun initData() {
        findViewById<WebView>(R.id.web_view).apply {
            // A plain WebViewClient keeps link navigation inside this WebView.
            webViewClient = WebViewClient()
            settings.javaScriptEnabled = true
            loadUrl(intent.getStringExtra("url").orEmpty())
        }
    }
}
