package co.selrania.android.pnssdk;

import androidx.annotation.Nullable;

/**
 * Callbacks run inside the layer's synchronized dispatch, on the caller's thread.
 */
public interface PnsListener {

    /**
     * Called when a PNS message has been received.
     */
    void onMessageReceived(PnsMessage message);

    /**
     * Called when the PNS token has been refreshed.
     * @param newToken Optional value whenever a token is received.
     */
    void onTokenChanged(@Nullable String newToken);
}
