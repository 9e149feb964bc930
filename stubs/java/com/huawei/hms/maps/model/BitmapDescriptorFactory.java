// Stand-in for Huawei HMS Map Kit (com.huawei.hms:maps), which no registry serves: makes marker and overlay images
// from assets, bitmaps, files, resources, or the default pin tinted with a hue.
package com.huawei.hms.maps.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Of Map Kit's hue constants, this stub defines only HUE_RED.
 */
public final class BitmapDescriptorFactory {
    public static final float HUE_RED = 0.0f;

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromAsset(final String assetName) {
        return new BitmapDescriptor(new BitmapDescriptor.Source() {
            @Override
            public Bitmap load(Context context) {
                try (InputStream in = context.getAssets().open(assetName)) {
                    return BitmapFactory.decodeStream(in);
                } catch (IOException e) {
                    return null;
                }
            }
        });
    }

    public static BitmapDescriptor fromBitmap(final Bitmap image) {
        if (image == null) {
            throw new NullPointerException("image must not be null");
        }
        return new BitmapDescriptor(new BitmapDescriptor.Source() {
            @Override
            public Bitmap load(Context context) {
                return image;
            }
        });
    }

    /** a file in the app's private files directory */
    public static BitmapDescriptor fromFile(final String fileName) {
        return new BitmapDescriptor(new BitmapDescriptor.Source() {
            @Override
            public Bitmap load(Context context) {
                return BitmapFactory.decodeFile(new File(context.getFilesDir(), fileName).getAbsolutePath());
            }
        });
    }

    public static BitmapDescriptor fromPath(final String absolutePath) {
        return new BitmapDescriptor(new BitmapDescriptor.Source() {
            @Override
            public Bitmap load(Context context) {
                return BitmapFactory.decodeFile(absolutePath);
            }
        });
    }

    public static BitmapDescriptor fromResource(final int resourceId) {
        return new BitmapDescriptor(new BitmapDescriptor.Source() {
            @Override
            public Bitmap load(Context context) {
                return BitmapFactory.decodeResource(context.getResources(), resourceId);
            }
        });
    }

    public static BitmapDescriptor defaultMarker() {
        return defaultMarker(HUE_RED);
    }

    /** the default pin (27 x 43 dp) in the given hue, 0 <= hue < 360 */
    public static BitmapDescriptor defaultMarker(final float hue) {
        if (hue < 0f || hue >= 360f) {
            throw new IllegalArgumentException("hue must be in [0, 360): " + hue);
        }
        return new BitmapDescriptor(new BitmapDescriptor.Source() {
            @Override
            public Bitmap load(Context context) {
                float density = context.getResources().getDisplayMetrics().density;
                int w = Math.max(1, Math.round(27 * density));
                int h = Math.max(1, Math.round(43 * density));
                // The pin is drawn here as a tinted circle with a pointed tail and a dark centre
                // dot, not Map Kit's built-in marker image.
                Bitmap pin = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(pin);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setColor(Color.HSVToColor(new float[]{hue, 1f, 0.9f}));
                float r = w / 2f;
                Path path = new Path();
                path.addCircle(r, r, r, Path.Direction.CW);
                path.moveTo(w * 0.15f, r * 1.5f);
                path.lineTo(r, h);
                path.lineTo(w * 0.85f, r * 1.5f);
                path.close();
                canvas.drawPath(path, paint);
                paint.setColor(Color.argb(96, 0, 0, 0));
                canvas.drawCircle(r, r, r / 3f, paint);
                return pin;
            }
        });
    }
}
