package co.selrania.android.pnssdk;

import android.content.Context;
import android.util.Log;

import androidx.annotation.Nullable;

import java.util.ArrayList;

/**
 * Base for the process-wide push layer; the first subclass constructed becomes the instance
 * returned by getInstance.
 */
public abstract class MSPnsAbstractionLayer {
    private static final String TAG = "MSPnsAbstractionLayer";

    private static MSPnsAbstractionLayer instance;

    private boolean mLoggingEnabled = false;
    private ArrayList<PnsListener> mPnsMessageListeners;

    // Only one instance may ever be created
    protected MSPnsAbstractionLayer() {
        // A second construction throws; the static field is set before the list is created, so
        // getInstance sees the object even if construction later fails.
        if (instance != null)
            throw new IllegalStateException("You cannot create more than one abstraction layer");
        else
            instance = this;

        mPnsMessageListeners = new ArrayList<>();

        // Runs the subclass override from the base constructor, before subclass fields are
        // initialised; the null context lets overrides skip work, and listeners are still empty so
        // nothing is notified.
        refreshToken(null);
    }

    /**
     * Returns null until a subclass has been constructed.
     */
    public static MSPnsAbstractionLayer getInstance() {
        return instance;
    }

    /**
     * Call this method when the PNS message has been received.
     */
    public final synchronized void onPnsMessageReceived(PnsMessage message) {
        logd(TAG, "onPnsMessageReceived: " + message);
        // The list is copied once, so a listener added during dispatch is not called this round, and
        // a removal during dispatch takes effect from the next event.
        for (PnsListener listener : new ArrayList<>(mPnsMessageListeners))
            listener.onMessageReceived(message);
    }

    /**
     * Test if the PnsListener is already added.
     */
    public final boolean isListener(PnsListener listener) {
        // Not synchronized, unlike the mutators, so it may race with add or remove.
        return mPnsMessageListeners.contains(listener);
    }

    /**
     * Add a listener for any received messages.
     */
    public final synchronized boolean addPnsMessageListener(PnsListener listener) {
        // Duplicates are rejected, so each listener is called at most once per event.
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
    public abstract String getToken(@Nullable Context context);

    /**
     * Refreshes the PNS token.
     *
     * Note that there is no need to call {@link #onTokenChanged(String)}. This is handled within
     * this method.
     */
    public abstract void refreshToken(@Nullable Context context);

    public abstract String getSenderId();

    /**
     * Enable or disable logging.
     */
    public void setLoggingEnabled(boolean enabled) {
        mLoggingEnabled = enabled;
    }

    /**
     * Both log helpers do nothing unless logging was enabled; the empty-string concatenation turns
     * a null message into "null" rather than passing null.
     */
    public void loge(String tag, String logstring) {
        if (!mLoggingEnabled) return;
        Log.e(tag, "" + logstring);
    }

    public void logd(String tag, String logstring) {
        if (!mLoggingEnabled) return;
        Log.d(tag, "" + logstring );
    }
}
