/*
 * Pixel helpers working on ARGB int arrays and Bitmaps. decodeYUV turns an NV21 frame into ARGB
 * ints using integer arithmetic. blurBitmap box-blurs such an array in two passes and wraps it in
 * a new Bitmap. scaleCenterCrop draws a source into a new bitmap of the target size. No method
 * changes its inputs, except decodeYUV, which writes its out array.
 */
package co.selrania.android.media.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import androidx.annotation.NonNull;

public class BitmapUtils {

    /**
     * Converts a camera preview frame in NV21 (YUV 4:2:0, the default preview format) to ARGB pixels.
     * @param out receives width * height ARGB values
     * @param yuv420sp the frame: a width * height Y plane followed by interleaved V/U samples
     */
    public static void decodeYUV(@NonNull int[] out, @NonNull byte[] yuv420sp, int width, int height) {
        // Length of the Y plane; the chroma samples start right after it.
        final int frameSize = width * height;
        for (int j = 0, yp = 0; j < height; j++) {
            // One chroma row serves two pixel rows, since j >> 1 gives the same row for j = 0 and
            // 1. Each chroma row of width bytes holds width/2 V/U pairs.
            int uvp = frameSize + (j >> 1) * width, u = 0, v = 0;
            for (int i = 0; i < width; i++, yp++) {
                // 0xff & turns the signed byte into 0..255. Luma below 16 ends up as 0.
                int y = (0xff & yuv420sp[yp]) - 16;
                if (y < 0) {
                    y = 0;
                }
                // Each V/U pair is read on an even column and reused for the next odd column.
                if ((i & 1) == 0) {
                    v = (0xff & yuv420sp[uvp++]) - 128;
                    u = (0xff & yuv420sp[uvp++]) - 128;
                }
                // Channels are computed scaled up, then clamped to 18 bits, 0..262143.
                int y1192 = 1192 * y;
                int r = clamp(y1192 + 1634 * v);
                int g = clamp(y1192 - 833 * v - 400 * u);
                int b = clamp(y1192 + 2066 * u);
                // The shifts keep the top 8 of each channel's 18 bits: r << 6 moves bits 10-17 to
                // 16-23, g >> 2 moves them to 8-15, and b >> 10 moves them to 0-7. Example: a Y
                // byte of 235 with neutral chroma (128) gives y = 219, and 1192 * 219 = 261048 for
                // every channel; 261048 >> 10 = 254.
                out[yp] = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
            }
        }
    }

    private static int clamp(int value) {
        // 262143 is 2^18 - 1, the largest 18-bit value.
        return value < 0 ? 0 : (value > 262143 ? 262143 : value);
    }

    /**
     * Makes a blurred bitmap of ARGB pixels (a box blur run horizontally then vertically).
     * @param radius blur radius in pixels
     */
    @NonNull
    public static Bitmap blurBitmap(@NonNull Context context, @NonNull int[] argb, int width, int height, int radius) {
        // Cloned so the caller's array is not changed. The horizontal pass writes into tmp, and
        // the vertical pass writes back into the clone.
        int[] pixels = argb.clone();
        // With a radius of 0 or less, the bitmap holds an unblurred copy.
        if (radius > 0) {
            int[] tmp = new int[pixels.length];
            boxBlur(pixels, tmp, width, height, radius, true);
            boxBlur(tmp, pixels, width, height, radius, false);
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    private static void boxBlur(int[] in, int[] out, int width, int height, int radius, boolean horizontal) {
        // lines and length swap roles: the horizontal pass walks rows of width pixels, and the
        // vertical pass walks columns of height pixels.
        final int lines = horizontal ? height : width;
        final int length = horizontal ? width : height;
        for (int line = 0; line < lines; line++) {
            for (int p = 0; p < length; p++) {
                int a = 0, r = 0, g = 0, b = 0, count = 0;
                // The window is clipped at the edges, so border pixels average fewer samples. For
                // example, radius 1 at p = 0 uses k = 0 and 1, so count is 2.
                for (int k = Math.max(0, p - radius); k <= Math.min(length - 1, p + radius); k++) {
                    int c = in[horizontal ? line * width + k : k * width + line];
                    // >>> keeps alpha unsigned; the other channels are masked after their shifts.
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    count++;
                }
                // Integer division truncates each channel's average, and alpha is averaged the
                // same way as the colours.
                out[horizontal ? line * width + p : p * width + line] =
                        ((a / count) << 24) | ((r / count) << 16) | ((g / count) << 8) | (b / count);
            }
        }
    }

    /**
     * Scales a bitmap so it covers newWidth x newHeight and crops the overflow around the centre.
     * The source is left as is; the result is always a new bitmap.
     */
    @NonNull
    public static Bitmap scaleCenterCrop(@NonNull Bitmap source, int newWidth, int newHeight) {
        final int sourceWidth = source.getWidth();
        final int sourceHeight = source.getHeight();
        // The larger ratio makes the scaled source cover both target sides. Example: fitting
        // 200x100 into 100x100 gives max(0.5, 1) = 1, a 200x100 image with left = -50, so 50
        // pixels are cut off each side.
        final float scale = Math.max((float) newWidth / sourceWidth, (float) newHeight / sourceHeight);
        final float scaledWidth = scale * sourceWidth;
        final float scaledHeight = scale * sourceHeight;
        final float left = (newWidth - scaledWidth) / 2;
        final float top = (newHeight - scaledHeight) / 2;
        final RectF targetRect = new RectF(left, top, left + scaledWidth, top + scaledHeight);

        // Falls back to ARGB_8888 when the source reports no config.
        final Bitmap.Config config = source.getConfig() != null ? source.getConfig() : Bitmap.Config.ARGB_8888;
        final Bitmap dest = Bitmap.createBitmap(newWidth, newHeight, config);
        // A null source rect draws the whole source, and the filter flag smooths the scaling.
        new Canvas(dest).drawBitmap(source, null, targetRect, new Paint(Paint.FILTER_BITMAP_FLAG));
        return dest;
    }
}
