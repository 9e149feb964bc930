/*
 * Renders a fragment of HTML inside a generated page that inlines the stylesheet asset, and takes
 * over the links the user follows. A link under the app's URL scheme goes to CoreApp.open first.
 * Anything open declines, and every other link, is offered to other apps through an ACTION_VIEW
 * intent.
 */
package com.briterio.webview.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.selrania.android.collections.bindable.view.IBindableView;
import co.selrania.android.utils.StorageUtils;

import com.briterio.base.CoreApp;

/**
 * Web view showing an HTML body with the bundled stylesheet; links open through the app
 * (app scheme) or outside it.
 */
public class RichTextWebView extends WebView implements IBindableView<String> {

    public RichTextWebView(@NonNull Context context) {
        super(context);
        init();
    }

    public RichTextWebView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Transparent so the screen's background shows through.
        setBackgroundColor(0x00000000);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Context context = view.getContext();
                Uri uri = Uri.parse(url);
                CoreApp app = CoreApp.from(context);
                if (url.startsWith(app.getUrlScheme()) && app.open(context, uri)) {
                    return true;
                }
                // Returning true stops the web view from loading the url. If starting the intent
                // throws, for example because no activity handles it, false lets the web view load
                // the url itself.
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (Exception e) {
                    return false;
                }
                return true;
            }
        });
    }

    @Override
    public void bind(@Nullable String data) {
        // The stylesheet is read from assets on every bind. The asset base URL lets relative links
        // in the body resolve against bundled files, and null data gives an empty body.
        final String styles = "<style type=\"text/css\">" + StorageUtils.readAsset(getContext(), "styles.css") + "</style>";
        String html = "<html><head>" + styles + "</head><body>" + (data != null ? data : "") + "</body></html>";
        loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF-8", null);
    }
}
