/*
 * Captures what an activity shows. write draws the decor view into a bitmap, then paints over it
 * the images of visible WebViews, which Robolectric does not render. It saves the result as a PNG
 * next to a text file of the visible texts. texts is also how RunningApp reads the screen, and
 * both walks skip a view that is not VISIBLE together with all its children.
 */
package com.briterio.start;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowWebView;

/** Writes what an activity shows: a PNG of its window and the texts of its visible text views. */
public final class Screen {
    private Screen() {}

    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Null, empty and whitespace-only texts are left out; kept ones are trimmed.
            if (text != null && text.toString().trim().length() > 0) out.add(text.toString().trim());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }

    private static final Pattern PAGE_IMAGE = Pattern.compile("<img src=\"file://([^\"]+)\"");

    /** Robolectric's WebView renders no page: paints the file image that a visible one's page shows, at the width it is given. */
    private static void paintWebImages(View view, Canvas canvas) {
        if (view.getVisibility() != View.VISIBLE) return;
        // Only pages loaded with loadDataWithBaseURL are recorded; a WebView loaded another way
        // gives null and is searched like any other group.
        ShadowWebView.LoadDataWithBaseURL page = view instanceof WebView ? Shadows.shadowOf((WebView) view).getLastLoadDataWithBaseURL() : null;
        if (page != null) {
            Matcher img = PAGE_IMAGE.matcher(page.data);
            Bitmap image = img.find() ? BitmapFactory.decodeFile(img.group(1)) : null;
            // Only the first image counts; a page with none, or a file that does not decode,
            // paints nothing.
            if (image == null) return;
            View box = view.getWidth() > 0 ? view : (View) view.getParent(); // its measure is the renderer's: 0 here
            int[] at = new int[2];
            box.getLocationInWindow(at);
            // Scaled to the box width keeping the image's aspect, then cut to the box height: a
            // 400×200 image in a 1080×800 box gets 200 × 1080 / 400 = 540 px.
            int height = Math.min(box.getHeight(), image.getHeight() * box.getWidth() / image.getWidth());
            canvas.drawBitmap(image, null, new Rect(at[0], at[1], at[0] + box.getWidth(), at[1] + height), null);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) paintWebImages(((ViewGroup) view).getChildAt(i), canvas);
        }
    }

    static void write(Activity activity, File dir, String name) throws IOException {
        dir.mkdirs();
        View root = activity.getWindow().getDecorView();
        // A window not laid out yet falls back to 1080 × 1920, side by side.
        int width = root.getWidth() > 0 ? root.getWidth() : 1080, height = root.getHeight() > 0 ? root.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        // Runs after root.draw, so the images land on top of what the WebViews drew.
        paintWebImages(root, canvas);
        try (FileOutputStream png = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        try (PrintWriter txt = new PrintWriter(new File(dir, name + ".txt"), "UTF-8")) {
            for (String text : texts(root)) txt.println(text);
        }
    }
}
