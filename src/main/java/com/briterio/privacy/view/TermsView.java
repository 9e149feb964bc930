/*
 * A WebView that shows an HTML fragment such as terms text on a transparent background. bind reads
 * styles.css from the app assets, wraps it and the given body markup in a complete HTML page, and
 * loads the page. The size and attach lifecycle overrides only delegate to WebView.
 */
package com.briterio.privacy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.selrania.android.collections.bindable.view.IBindableView;
import co.selrania.android.utils.StorageUtils;

public class TermsView extends WebView implements IBindableView<String> {

public TermsView(@NonNull Context context) {
	super(context);
	init(context, null);
}

public TermsView(@NonNull Context context, @NonNull AttributeSet attrs) {
	super(context, attrs);
	init(context, attrs);
}

private void init(@NonNull Context context, @Nullable AttributeSet attrs) {
	// ARGB 0x00000000 is fully transparent, so the parent's background shows behind the page.
	setBackgroundColor(0x00000000);
}

@Override
protected void onFinishInflate() {
	super.onFinishInflate();
}

@Override
protected void onAttachedToWindow() {
	super.onAttachedToWindow();
}

@Override
protected void onDetachedFromWindow() {
	super.onDetachedFromWindow();
}

@Override
protected void onSizeChanged(int w, int h, int oldw, int oldh) {
	super.onSizeChanged(w, h, oldw, oldh);
}

@Override
public void bind(@NonNull String data) {
	// The stylesheet is read again on every bind and inlined into the head.
	final String styles = "<style type=\"text/css\">" + StorageUtils.readAsset(getContext(), "styles.css") + "</style>";
	String html = "<html>" + "<head>" + styles + "</head>" + "<body>" + data + "</body></html>";
	// With the asset base URL, relative references in the markup resolve against the app's asset
	// folder, and UTF-8 applies to the built string.
	loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF-8", null);
}

}
