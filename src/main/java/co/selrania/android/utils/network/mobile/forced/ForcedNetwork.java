/*
 * Declares a reset contract for undoing a forced network choice, plus a callback reporting whether
 * a binding attempt ended bound.
 */
package co.selrania.android.utils.network.mobile.forced;

import android.content.Context;

import androidx.annotation.NonNull;

public abstract class ForcedNetwork {

    abstract public void reset(@NonNull Context context, @NonNull int networkType);

    public interface NetworkEnforcedCallback {
        void onNetworkChangedAttemptDone(boolean isBound);
    }

}
