/*
 * Feeds a ViewPager with one inflated page per element of an optional list, binding the element
 * into its page when the page view implements one of two binding interfaces. instantiateItem
 * inflates through onCreateView and getLayoutIdForPosition, adds the view to the container, then
 * binds it, and returns the view itself as the page key. isViewFromObject and destroyItem both
 * rely on that key being the view. Every constructor calls init last, which builds the inflater
 * once from the context. A null list yields zero pages.
 */
package co.selrania.android.collections.bindable.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import co.selrania.android.collections.bindable.view.IBindableListViewItem;
import co.selrania.android.collections.bindable.view.IBindableView;

import java.util.List;

public class BindablePagerAdapter<DataType> extends PagerAdapter {

    /**
     * Layout used for every page unless getLayoutIdForPosition is overridden; the context-only
     * constructor leaves it at 0.
     */
    protected int mDefaultLayoutId;
    /**
     * Backing list, where null means no pages; replacing it through setCollection does not notify
     * the pager.
     */
    protected @Nullable
    List<DataType> mCollection;
    protected Context mContext;
    private LayoutInflater mInflater;

    public BindablePagerAdapter(@NonNull Context context) {
        mContext = context;
        init();
    }

    public BindablePagerAdapter(@NonNull Context context, @LayoutRes int viewId) {
        mContext = context;
        mDefaultLayoutId = viewId;
        init();
    }

    public BindablePagerAdapter(@NonNull Context context, @LayoutRes int viewId,
            @Nullable List<DataType> collection) {
        mContext = context;
        mDefaultLayoutId = viewId;
        mCollection = collection;
        init();
    }

    private void init() {
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * Subclasses override this to pick a layout per page; the default gives mDefaultLayoutId for
     * every position.
     */
    protected int getLayoutIdForPosition(int position) {
        return mDefaultLayoutId;
    }

    @NonNull
    protected View onCreateView(int position, @NonNull LayoutInflater inflater,
            @NonNull ViewGroup container) {
        // attachToRoot is false because instantiateItem adds the view to the container itself.
        return inflater.inflate(getLayoutIdForPosition(position), container, false);
    }

    public void setCollection(@Nullable List<DataType> collection) {
        this.mCollection = collection;
    }

    public @Nullable
    List<DataType> getCollection() {
        return mCollection;
    }

    protected @Nullable
    DataType getItem(int position) {
        // Gives null when no list is set; otherwise the position goes straight to List.get, and
        // callers pass positions below getCount.
        return mCollection == null ? null : mCollection.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = onCreateView(position, mInflater, container);
        container.addView(view);
        onBindView(view, position);
        return view;
    }

    protected void onBindView(@NonNull View view, int position) {
        final DataType item = getItem(position);
        // A null item, whether from a missing list or a null element, leaves the inflated page
        // unbound.
        if (item == null) {
            return;
        }
        // IBindableView is tested first, so a view implementing both interfaces gets bind(item)
        // without the position.
        if (view instanceof IBindableView) {
            ((IBindableView) view).bind(item);
        } else if (view instanceof IBindableListViewItem) {
            ((IBindableListViewItem) view).bind(item, position);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast holds because instantiateItem returned the page view as the key.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return mCollection == null ? 0 : mCollection.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // An identity check is enough because the key returned by instantiateItem is the view.
        return view == object;
    }
}
