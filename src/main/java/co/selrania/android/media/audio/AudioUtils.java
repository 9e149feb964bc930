/*
 * Static helpers around AudioManager for speakerphone routing, stream volume and stream solo. Each
 * call looks up the audio service from the given context, so no state is kept between calls.
 */
package co.selrania.android.media.audio;

import android.content.Context;
import android.media.AudioManager;

import androidx.annotation.NonNull;

public class AudioUtils {

    /**
     * audioMode is applied only together with a change in speaker state. If the speaker is already
     * in the requested state, neither the mode nor the routing is touched.
     */
    public static void setSpeakerOn(@NonNull final Context context, final boolean isSpeakerOn, final int audioMode) {

        final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        // Only apply change if necessary
        if (isSpeakerOn(context) != isSpeakerOn) {

            audioManager.setMode(audioMode);
            audioManager.setSpeakerphoneOn(isSpeakerOn);
        }
    }

    public static int getVolume(@NonNull final Context context, final int audioStream) {

        final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager.getStreamVolume(audioStream);
    }

    /**
     * volume is a step index for the stream and is expected to stay within what getMaxStreamVolume
     * reports for the same stream.
     */
    public static void setVolume(@NonNull final Context context, final int audioStream, final int volume) {

        final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Flags 0 request neither the volume UI nor a feedback sound for the change.
        audioManager.setStreamVolume(audioStream, volume, 0);
    }

    public static int getMaxStreamVolume(@NonNull final Context context, final int streamType) {

        final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager.getStreamMaxVolume(streamType);
    }

    public static boolean isSpeakerOn(@NonNull final Context context) {

        final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager.isSpeakerphoneOn();
    }

    /**
     * direction takes AudioManager adjustment constants such as raise or lower; flags are passed
     * through unchanged.
     */
    public static void adjustVolume(@NonNull final Context context, final int audioStream, final int direction, final int flags) {

        final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.adjustStreamVolume(audioStream, direction, flags);
    }

    public static void setStreamSolo(@NonNull final Context context, final int audioStream, final boolean isEnabled) {

        final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setStreamSolo(audioStream, isEnabled);
    }
}
