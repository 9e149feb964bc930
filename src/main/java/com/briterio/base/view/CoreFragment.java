/*
 * Base fragment for the screens in MainActivity, offering Fragment's layout-id constructor and a
 * toolbar menu listener that turns the search button into the internal search link opened through
 * CoreApp.
 */
package com.briterio.base.view;

import android.content.Context;
import android.view.MenuItem;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.briterio.base.CoreApp;
import com.briterio.base.R;
import com.briterio.base.tabs.MainActivity;

/**
 * Base of the screens shown in MainActivity; handles the search item of the toolbar menus.
 */
public class CoreFragment extends Fragment implements Toolbar.OnMenuItemClickListener {

    public CoreFragment() {
        super();
    }

    public CoreFragment(@LayoutRes int contentLayoutId) {
        super(contentLayoutId);
    }

    /**
     * The hosting MainActivity, or null when shown elsewhere.
     */
    @Nullable
    public MainActivity getMainActivity() {
        // Also null while the fragment is detached, since getActivity then returns null.
        return (getActivity() instanceof MainActivity) ? (MainActivity) getActivity() : null;
    }

    @Override
    public boolean onMenuItemClick(@NonNull MenuItem item) {
        Context context = getContext();
        // Without a context, or for any other item, it returns false and leaves the click to other
        // handlers.
        if (context != null && item.getItemId() == R.id.btn_search) {
            CoreApp app = CoreApp.from(context);
            // Passes on what CoreApp.open reports, so a link that nothing opened counts as not
            // handled.
            return app.open(context, app.getUriBuilder().setPath("search").build());
        }
        return false;
    }
}
