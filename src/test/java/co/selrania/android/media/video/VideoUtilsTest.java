/*
 * Checks that the video helpers read a file's duration and return frames at its start and middle,
 * optionally scaled. An empty file gives the helpers a real path to open. A descriptor transform
 * makes every descriptor opened on that file resolve to one key. Under that key the player shadow
 * holds the duration and the metadata retriever shadow holds two frames.
 */
package co.selrania.android.media.video;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoUtilsTest {

    @After
    public void resetTransform() {
        DataSource.reset();
    }

    @Test
    public void readsFramesAndDurationOfAVideoFile() throws Exception {
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "aftermovie.mp4");
        new FileOutputStream(video).close();
        // every descriptor opened on the file is the same media for the shadows
        DataSource.setFileDescriptorTransform((fd, offset) -> "aftermovie");
        DataSource media = DataSource.toDataSource("aftermovie");
        ShadowMediaPlayer.addMediaInfo(media, new ShadowMediaPlayer.MediaInfo(8000, 0));
        ShadowMediaMetadataRetriever.addFrame(media, 0, solid(Color.RED, 40, 30));
        // Frame times are in microseconds: 4 000 000 µs is 4 s, half of the 8000 ms duration,
        // which is where MIDDLE lands.
        ShadowMediaMetadataRetriever.addFrame(media, 4_000_000, solid(Color.BLUE, 40, 30));

        assertEquals(8000, VideoUtils.getDurationMs(video.getPath()));
        assertEquals(Color.RED, VideoUtils.getFrameAt(video.getPath(), VideoUtils.FramePosition.START).getPixel(5, 5));
        assertEquals(Color.BLUE, VideoUtils.getFrameAt(video.getPath(), VideoUtils.FramePosition.MIDDLE).getPixel(5, 5));

        // The width and height arguments scale the 40 by 30 frame down to 20 by 10.
        Bitmap thumb = VideoUtils.getFrameAt(video.getPath(), VideoUtils.FramePosition.START, 20, 10);
        assertEquals(20, thumb.getWidth());
        assertEquals(10, thumb.getHeight());
        // A path to a file that does not exist yields -1 rather than an exception.
        assertEquals(-1, VideoUtils.getDurationMs(new File(video.getParent(), "missing.mp4").getPath()));
    }

    /**
     * Builds a one-colour bitmap so that any pixel shows which frame came back.
     */
    private static Bitmap solid(int color, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }
}
