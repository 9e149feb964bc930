/*
 * Platform URLSpan under this package's name; the constructor passes the url straight through.
 */
package co.selrania.android.ui.text.linkify;

/**
 * A clickable span that opens its URL in the app that handles it (browser, mail, dialler, ...).
 */
public class URLSpan extends android.text.style.URLSpan {

    public URLSpan(String url) {
        super(url);
    }
}
