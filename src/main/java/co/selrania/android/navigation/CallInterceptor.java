package co.selrania.android.navigation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Sees every {@link NavigationOption} before the {@link Navigator} calls it.
 */
public interface CallInterceptor {
    /**
     * @param option the option about to be called
     * @return the option to call (the given one or a replacement), or null to drop it
     */
    @Nullable
    NavigationOption intercept(@NonNull NavigationOption option);
}
