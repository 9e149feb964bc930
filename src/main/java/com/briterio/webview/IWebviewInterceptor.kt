package com.briterio.webview

import android.webkit.WebView

/**
 * Module feature (`<moduleId>.WebviewInterceptor`) that may take over a url before the in-app
 * web view loads it.
 */
interface IWebviewInterceptor {
    /**
     * Returns true when the url was handled and the web view must not load it.
     */
    fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean
}
