/*
 * Extracts one frame from a local video file, optionally center-cropped to a requested size, and
 * reads a video's duration. getFrameAt opens the file once and shares its descriptor between a
 * MediaPlayer, used only to learn the duration, and a MediaMetadataRetriever that grabs the frame.
 * Very old platform levels fall back to a thumbnail instead. Both operations log or swallow
 * failures and report them as a null bitmap or -1.
 */
package co.selrania.android.media.video;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.provider.MediaStore;

import androidx.annotation.NonNull;

import co.selrania.android.media.graphics.BitmapUtils;
import co.selrania.android.serviceprovider.core.ServiceProvider;
import co.selrania.android.serviceprovider.core.logging.LoggingService;

import java.io.FileInputStream;
import java.io.IOException;

public class VideoUtils {
    private static final String TAG = "appstrakt_videoUtil";

    /**
     * Chooses the sample time: START is 0, MIDDLE is half the duration, END is the full duration.
     */
    public enum  FramePosition{
        START, MIDDLE, END
    }

    /**
     * Passing -1 for both sizes skips the crop, so the frame comes back at its decoded size.
     */
    public static Bitmap getFrameAt(String videoPath, FramePosition framePosition) {
        return getFrameAt(videoPath, framePosition, -1, -1);
    }

    @SuppressLint("NewApi")
    public static Bitmap getFrameAt(@NonNull String videoPath, @NonNull  FramePosition framePosition, int width, int height) {
        Bitmap bitmap = null;
        FileInputStream inputStream = null;

        try {
            inputStream = new FileInputStream(videoPath);
            if (Build.VERSION.SDK_INT >= 10) {
                MediaPlayer mediaPlayer = new MediaPlayer();
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(inputStream.getFD());
                mediaPlayer.setDataSource(inputStream.getFD());
                mediaPlayer.prepare();

                // The duration is in milliseconds. END keeps it unchanged because the switch has
                // no END case.
                int duration = mediaPlayer.getDuration();

                switch (framePosition) {
                    case START:
                        duration = 0;
                        break;
                    case MIDDLE:
                        duration = duration / 2;
                        break;
                }

                // getFrameAtTime takes microseconds, hence the factor 1000. A 10,000 ms clip with
                // MIDDLE gives 5,000 ms, which is requested as 5,000,000 µs.
                bitmap = retriever.getFrameAtTime(duration * 1000L);
                retriever.release();
                mediaPlayer.release();
                inputStream.close();
            } else {
                bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
            }

            // Cropping needs both sizes to be positive. If either is zero or negative, the
            // unscaled frame is returned.
            if (bitmap != null && height > 0 && width > 0) {
                Bitmap scaledBitmap = BitmapUtils.scaleCenterCrop(bitmap, width, height);
                // The source bitmap is recycled once the cropped copy exists, so only the copy is
                // handed back.
                bitmap.recycle();
                bitmap = scaledBitmap;
            }

        } catch (Exception e) {
            ServiceProvider.get(LoggingService.class).log(TAG, e.toString());
            // Any failure, including a missing file or a scaling error, is logged and becomes a
            // null result.
            bitmap = null;
        } finally {
            try {
                if (inputStream != null)
                    inputStream.close();
            } catch (IOException e) {
            }
        }

        return bitmap;
    }

    public static int getDurationMs(@NonNull String videoPath) {
        MediaPlayer mediaPlayer = new MediaPlayer();
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(videoPath);
            mediaPlayer.setDataSource(inputStream.getFD());
            mediaPlayer.prepare();
            int duration = mediaPlayer.getDuration();
            mediaPlayer.release();
            return duration;
        } catch (Exception e) {
            // -1 marks any failure to open or prepare the file. Callers must check for it before
            // treating the value as milliseconds.
            return -1;
        } finally {
            try {
                if (inputStream != null)
                    inputStream.close();
            } catch (IOException e) {
            }
        }


    }
}
