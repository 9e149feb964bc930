/*
 * Shows the URL passed in the fragment arguments inside a WebView, with a toolbar, a progress bar
 * and pull-to-refresh. onViewCreated sets up cookies, the menu, the WebView clients and the
 * settings, then loads the page unless an enabled module's interceptor claims it. Every navigation
 * passes through shouldOverrideUrlLoading, which asks module interceptors first and then hands
 * non-http schemes to the system. Page start and finish events refresh the back and next items and
 * re-register the back callback. Back presses then close a fullscreen overlay, step back through
 * history, or fall through to the activity.
 */
package com.briterio.webview.view

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.activity.OnBackPressedCallback
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.core.view.updatePadding

import com.briterio.base.CoreApp
import com.briterio.base.Modules
import com.briterio.base.R
import com.briterio.base.util.StyleUtil
import com.briterio.base.view.CoreFragment
import com.briterio.webview.IWebviewInterceptor

import dev.chrisbanes.insetter.Insetter

import kotlinx.android.synthetic.main.webview_fragment.*

class WebviewFragment : CoreFragment(R.layout.webview_fragment) {

    companion object {
        const val ARG_URL = "WebviewFragment.URL"

        fun supportsOpeningInWebview(uri: String?) =
            !(uri?.contains("youtube.com") == true || uri?.contains("youtu.be") == true)
    }

    private var customView: View? = null
    private var customViewCallback: WebChromeClient.CustomViewCallback? = null
    private var menuBack: MenuItem? = null
    private var menuNext: MenuItem? = null
    private var menuOpen: MenuItem? = null
    private var originalUrl: Uri? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            Insetter.setOnApplyInsetsListener(view) { _, insets, _ ->
                swiperefresh.updatePadding(bottom = insets.systemWindowInsetBottom)
            }
            view.requestApplyInsets()
        }

        // When the argument is missing, the method returns here, before any toolbar, cookie, menu
        // or WebView setup.
        val url = arguments?.getString(ARG_URL)?.let { Uri.parse(it) } ?: return
        originalUrl = url

        toolbar.setPadding(
            toolbar.paddingLeft,
            toolbar.paddingTop + StyleUtil.getStatusBarPadding(view.context),
            toolbar.paddingRight,
            toolbar.paddingBottom
        )

        // hook cookie management
        CookieSyncManager.createInstance(view.context)
        with(CookieManager.getInstance()) {
            setAcceptCookie(true)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Third-party cookie acceptance is set per WebView and only exists from Lollipop
                // on, so older devices keep their default.
                setAcceptThirdPartyCookies(webview, true)
            }
        }

        // Item ids and orders 1 to 3 put Open first, then Back, then Next; onMenuItemClick matches
        // the stored references, not the ids.
        menuOpen = toolbar.menu.add(0, 1, 1, R.string.webview_btn_open)
        menuBack = toolbar.menu.add(0, 2, 2, R.string.webview_btn_back)
        menuNext = toolbar.menu.add(0, 3, 3, R.string.webview_btn_next)
        toolbar.setOnMenuItemClickListener(this)

        swiperefresh.setOnRefreshListener { webview.reload() }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging of page contents is on only when the app is built debuggable.
            WebView.setWebContentsDebuggingEnabled(
                (view.context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
            )
        }

        webview.apply {
            webChromeClient = object : WebChromeClient() {
                override fun onReceivedTitle(view: WebView, title: String) {
                    super.onReceivedTitle(view, title)
                    txt_toolbar_title?.text = title
                }

                override fun onProgressChanged(view: WebView, newProgress: Int) {
                    super.onProgressChanged(view, newProgress)
                    progressbar?.progress = newProgress
                }

                // The page's fullscreen view, for example video, is laid over main_content with
                // the toolbar hidden. The callback is kept so hideOverlay can tell the page it was
                // dismissed.
                override fun onShowCustomView(view: View, callback: CustomViewCallback) {
                    super.onShowCustomView(view, callback)
                    customView = view
                    customViewCallback = callback
                    view.visibility = View.VISIBLE
                    main_content.addView(view)
                    toolbar.visibility = View.GONE
                }

                override fun onHideCustomView() {
                    // The overlay is removed and the callback notified before the base class runs.
                    hideOverlay()
                    super.onHideCustomView()
                }
            }
            setLayerType(View.LAYER_TYPE_HARDWARE, null)

            settings.apply {
                javaScriptEnabled = true

                // Caching is switched off, so every load and pull-to-refresh fetches from the
                // network.
                cacheMode = WebSettings.LOAD_NO_CACHE
                setAppCacheEnabled(false)
                setDomStorageEnabled(true)

                @Suppress("DEPRECATION")
                setUseWideViewPort(true)
                setLoadWithOverviewMode(true)

                setSupportZoom(true)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // HTTP subresources on an HTTPS page are blocked.
                    mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
                }
            }

            webViewClient = object : WebViewClient() {

                override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                    super.onPageStarted(view, url, favicon)
                    progressbar?.isVisible = true
                    updateOptionsMenu()
                    // The callback is taken only once there is history to go back through; until
                    // then back presses go straight to the activity.
                    if (view.canGoBack()) {
                        registerBackPressCallback()
                    }
                }

                override fun onPageFinished(view: WebView, url: String) {
                    progressbar?.isGone = true
                    swiperefresh?.isRefreshing = false
                    updateOptionsMenu()
                    if (view.canGoBack()) {
                        registerBackPressCallback()
                    }
                    super.onPageFinished(view, url)
                }

                @Suppress("OverridingDeprecatedMember")
                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                    return this@WebviewFragment.shouldOverrideUrlLoading(view, url)
                }
            }
        }
        // The first load asks the module interceptors but skips the non-http hand-off in
        // shouldOverrideUrlLoading.
        originalUrl?.also { url ->
            if (!tryModuleShouldOverrideurlLoading(webview, url.toString())) {
                webview.loadUrl(url.toString())
            }
        }
    }

    // Each part is null-checked and cleared, so a second call only makes the toolbar visible
    // again.
    private fun hideOverlay() {
        customView?.also {
            main_content.removeView(it)
            customView = null
        }
        customViewCallback?.also {
            it.onCustomViewHidden()
            customViewCallback = null
        }
        toolbar.visibility = View.VISIBLE
    }

    private fun updateOptionsMenu() {
        // When the WebView is gone, the elvis fallback leaves both items disabled.
        menuBack?.isEnabled = webview?.canGoBack() ?: false
        menuNext?.isEnabled = webview?.canGoForward() ?: false
    }

    override fun onMenuItemClick(item: MenuItem): Boolean {
        // Handle item selection
        return when {
            // Home is forwarded to the activity as a back press, not as WebView history.
            item.itemId == android.R.id.home -> {
                activity?.onBackPressed()
                true
            }
            item == menuBack -> {
                webview.goBack()
                super.onMenuItemClick(item)
            }
            item == menuNext -> {
                webview.goForward()
                super.onMenuItemClick(item)
            }
            // Open sends the URL this fragment was started with, not the page currently shown, to
            // an ACTION_VIEW intent.
            item == menuOpen -> {
                val browserIntent = Intent(Intent.ACTION_VIEW).apply {
                    data = originalUrl
                }
                startActivity(browserIntent)
                super.onMenuItemClick(item)
            }
            else -> super.onMenuItemClick(item)
        }
    }

    // Returns true when the URL was handled outside this WebView, so the WebView does not load it.
    protected fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
        if (url == null)
            return false

        var overridden = tryModuleShouldOverrideurlLoading(view, url)

        if (!overridden) {
            // Unless overridden by an invoked feature, let the operating system figure
            // out what to do with URLs that we're not sure how to handle. This lets
            // Android handle schemes such as tel: and mailto:
            if (!url.startsWith("http")) {
                val intent = Intent(Intent.ACTION_VIEW).apply {
                    data = Uri.parse(url)
                }
                try {
                    webview.context.startActivity(intent)
                    activity?.onBackPressed()
                    overridden = true
                } catch (ex: ActivityNotFoundException) {
                    // This scheme is not supported, let the WebView handle it
                }
            }
        }
        return overridden
    }

    private fun tryModuleShouldOverrideurlLoading(
        view: WebView,
        url: String,
    ): Boolean {
        val app = CoreApp.from(view.context)
        // Modules are asked from last to first, so a later enabled module takes precedence. The
        // first interceptor that returns true ends the search.
        for (i in Modules.ENABLED_MODULES.size - 1 downTo 0) {
            val interceptor = app.getModuleFeature(
                Modules.ENABLED_MODULES[i],
                IWebviewInterceptor::class.java
            )
            if (interceptor != null && interceptor.shouldOverrideUrlLoading(view, url)) {
                return true
            }
        }
        return false
    }

    /**
     * Puts the back callback on top, tied to the view's lifecycle so the activity drops it with the
     * view; page events after the view is gone register nothing.
     */
    private fun registerBackPressCallback() {
        view ?: return
        // Removing and then adding again puts this callback on top of the dispatcher, ahead of any
        // callback added since.
        backPressCallback.remove()
        activity?.onBackPressedDispatcher?.addCallback(viewLifecycleOwner, backPressCallback)
        // The handler disables the callback when history runs out, so it must be enabled again
        // here.
        backPressCallback.isEnabled = true
    }

    // Starts enabled, but it does nothing until registerBackPressCallback adds it to the
    // dispatcher.
    private val backPressCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            // A press closes an open fullscreen overlay first, then steps back through history.
            if (customView != null) {
                hideOverlay()
            } else if (webview?.canGoBack() == true) {
                webview!!.goBack()
                // The callback is re-registered only while more history remains.
                if (webview.canGoBack()) {
                    registerBackPressCallback()
                }
            } else {
                // The callback is disabled before forwarding, so the dispatcher skips it and the
                // same press reaches the next handler or the activity.
                isEnabled = false
                activity?.onBackPressed()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Cookies are flushed to persistent storage when the screen pauses; this runs only
            // from Lollipop on.
            CookieManager.getInstance().flush()
        }
        webview?.onPause()
        // pauseTimers pauses JavaScript timers for every WebView in the process, which is why
        // onResume resumes them.
        webview.pauseTimers()
    }

    override fun onResume() {
        super.onResume()
        webview?.onResume()
        webview?.resumeTimers()
    }
}
