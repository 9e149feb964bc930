package co.selrania.android.pnssdk;

import android.util.Log;

import androidx.annotation.Nullable;

import java.util.ArrayList;

/**
 * Same singleton design as the context-based layer, without a Context on token calls.
 */
public abstract class PnsAbstractionLayer {
    private static final String TAG = "PnsAbstractionLayer";

    private static PnsAbstractionLayer instance;

    private boolean mLoggingEnabled = false;
    private ArrayList<PnsListener> mPnsMessageListeners;

    // Only one instance may ever be created
    protected PnsAbstractionLayer() {
        // A second construction throws; the static field is assigned first, so getInstance returns
        // this object even if the rest of construction throws.
        if (instance != null)
            throw new IllegalStateException("You cannot create more than one abstraction layer");
        else
            instance = this;

        mPnsMessageListeners = new ArrayList<>();

        // Calls the subclass override during base construction, before subclass fields exist and
        // while no listeners are registered.
        refreshToken();
    }

    public static PnsAbstractionLayer getInstance() {
        return instance;
    }

    /**
     * Call this method when the PNS message has been received.
     */
    public final synchronized void onPnsMessageReceived(PnsMessage message) {
        logd(TAG, "onPnsMessageReceived: " + message);
        // A copy of the list is iterated, so changes to the list from inside a callback are not seen
        // in this loop.
        for (PnsListener listener : new ArrayList<>(mPnsMessageListeners))
            listener.onMessageReceived(message);
    }

    /**
     * Test if the PnsListener is already added.
     */
    public final boolean isListener(PnsListener listener) {
        // Unsynchronized read of a list that the synchronized methods modify.
        return mPnsMessageListeners.contains(listener);
    }

    /**
     * Add a listener for any received messages.
     */
    public final synchronized boolean addPnsMessageListener(PnsListener listener) {
        // A listener already present is not added again and false is returned.
        if (mPnsMessageListeners.contains(listener))
            return false;
        else
            return mPnsMessageListeners.add(listener);
    }

    /**
     * Remove a listener.
     */
    public final synchronized boolean removePnsMessageListener(PnsListener listener) {
        return mPnsMessageListeners.remove(listener);
    }

    /**
     * Call this method when the PNS token has been changed.
     */
    public synchronized void onTokenChanged(@Nullable String token) {
        logd(TAG, "onTokenChanged: " + token);
        for (PnsListener listener : new ArrayList<>(mPnsMessageListeners))
            listener.onTokenChanged(token);
    }

    /**
     * Gets the PNS token.
     *
     * @return String the device token.
     */
    public abstract String getToken();

    /**
     * Refreshes the PNS token.
     *
     * Note that there is no need to call {@link #onTokenChanged(String)}. This is handled within
     * this method.
     */
    public abstract void refreshToken();

    public abstract String getSenderId();

    /**
     * Enable or disable logging.
     */
    public void setLoggingEnabled(boolean enabled) {
        mLoggingEnabled = enabled;
    }

    public void loge(String tag, String logstring) {
        if (!mLoggingEnabled) return;
        Log.e(tag, "" + logstring);
    }

    /**
     * Messages are dropped while logging is disabled; null messages are logged as "null".
     */
    public void logd(String tag, String logstring) {
        if (!mLoggingEnabled) return;
        Log.d(tag, "" + logstring );
    }
}
