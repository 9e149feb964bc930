/*
 * Shows a locally cached map image inside a WebView, scaled by a percentage derived from the
 * screen height, or an error text when the edition, the context or the image file is missing.
 * onViewCreated binds the views and renders once. Between onStart and onStop, a receiver
 * registered with the edition data provider re-runs the render on each notification. The toolbar
 * is padded below the system window inset and can be hidden or titled through the arguments.
 */
package com.briterio.basicmap.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.selrania.android.application.util.ScreenUtils;

import com.briterio.base.analytics.Analytics;
import com.briterio.base.model.provider.DataProviders;
import com.briterio.base.view.CoreFragment;
import com.briterio.basicmap.R;
import com.briterio.edition.model.database.entity.Edition;
import com.briterio.edition.model.provider.EditionDataProvider;

import dev.chrisbanes.insetter.ViewinsetterKt;

import java.io.File;

public class StaticMapFragment extends CoreFragment {

    /**
     * Argument flag read in onViewCreated; when the key is absent it defaults to true, so the
     * toolbar stays visible.
     */
    public static final String KEY_SHOW_TOOLBAR = "StaticMapFragment.show_toolbar";

    WebView mBasicMap;
    TextView mErrorView;

    private Edition mEdition;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.basicmap_fragment, container, false);

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        loadViews();

        View toolbar = view.findViewById(R.id.toolbar);

        ViewinsetterKt.doOnApplyWindowInsets(toolbar,(view1, insets, initialState) -> {
            // Only the top inset is applied; the left, right and bottom padding are reset to zero.
            view1.setPadding(0, insets.getSystemWindowInsetTop(), 0, 0);
            return null;
        });

        // A false flag hides the toolbar and skips the title, so the nav_title argument is only
        // used while the toolbar is shown.
        if(getArguments() != null && !getArguments().getBoolean(StaticMapFragment.KEY_SHOW_TOOLBAR, true)) {
            toolbar.setVisibility(View.GONE);
        }
        else if(getArguments() != null && getArguments().containsKey("nav_title")) {
            ((TextView)view.findViewById(R.id.txt_toolbar_title)).setText(getArguments().getString("nav_title"));
        }


    }

    @Override
    public void onStart() {
        super.onStart();

        // Subscribe and unsubscribe must receive this same receiver instance, which is why it is
        // held in a field; while subscribed, each notification redraws the map.
        DataProviders.from(this).get(EditionDataProvider.class).subscribeOnMap(mUpdateReceiver);
        Analytics.getAnalytics().trackStaticMapView();

    }

    @Override
    public void onStop() {
        super.onStop();

        DataProviders.from(this).get(EditionDataProvider.class).unsubscribeOnMap(mUpdateReceiver);
    }

    private void loadViews() {

        // Without an inflated view there is nothing to bind, so the map is not loaded either.
        if(getView() == null) {
            return;
        }

        mBasicMap = getView().findViewById(R.id.webview_basicmap);
        mErrorView = getView().findViewById(R.id.txt_empty);

        mBasicMap.getSettings().setBuiltInZoomControls(true);

        loadMap();
    }

    private BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            loadMap();
        }
    };

    /**
     * Re-reads the edition on every call, so a receiver-triggered reload picks up the current
     * data; each failure path hands off to showError.
     */
    private void loadMap() {
        mEdition = DataProviders.from(this).get(EditionDataProvider.class).getEdition();

        if (mEdition == null || getContext() == null) {
            showError();
            return;
        }

        String mapPath;
        final File mapFile;

        try {
            // Build the image path
            mapPath = getContext().getExternalCacheDir().getPath() + "/basic_map.png";
            mapFile = new File(mapPath);

            if (!mapFile.exists()) {
                showError();
                return;
            }
        }
        catch (Exception ex) {
            // getExternalCacheDir returns null when shared storage is unavailable; the resulting
            // exception lands here and shows the error.
            showError();
            return;
        }

        // Get the image dimensions
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes only the header, so outHeight is filled in without allocating the bitmap.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(mapPath,options);

        int mapHeightPx = options.outHeight;
        int initialZoom;
        int availableHeightPx = ScreenUtils.getHeightPx(getContext()) - (int)ScreenUtils.dp2px(getContext(),56);

        // Percentage used as the image width. With a 1920px screen at density 3, 56dp is 168px,
        // which leaves 1752px; a 1000px-tall map gives 1.752, so the value is 175 after
        // truncation.
        initialZoom = (int)(((float)availableHeightPx / mapHeightPx) * 100);

        mBasicMap.setVisibility(View.VISIBLE);
        mErrorView.setVisibility(View.GONE);

        // The image is referenced by an absolute file URL, while the base URL passed below is its
        // cache directory.
        String mapImageUrl = "file://" + mapPath;
        String mapContent = "<html><head><meta name=\"viewport\" content=\"width=device-width, minimum-scale=0.1\"/>" +
                            "<style type=\"text/css\">html, body {margin: 0;padding: 0;} img {border: none; width: " + initialZoom + "%;}</style>" +
                            "<head>" +
                            "<body style=\"background: " + mEdition.static_map_bg_color + ";\">" +
                            "<table id='tblMain'><tr><td align=\"center\"><img src=\"" + mapImageUrl + "\"/></td></tr></table>" +
                            "</body>" +
                            "</html>";


        mBasicMap.loadDataWithBaseURL(mapFile.getParent(), mapContent, "text/html","UTF-8",null);

        // Allow JavaScript on the Web view
        WebSettings mySettings = mBasicMap.getSettings();
        mySettings.setJavaScriptEnabled(true);
        mySettings.setAllowFileAccess(true);
        mySettings.setLoadWithOverviewMode(true);
        mySettings.setUseWideViewPort(true);
    }

    /**
     * Skipped when the view is gone, since both view fields are only bound once a view exists.
     */
    private void showError() {

        if(getView() == null) {
            return;
        }

        mErrorView.setVisibility(View.VISIBLE);
        mBasicMap.setVisibility(View.GONE);
    }
}
