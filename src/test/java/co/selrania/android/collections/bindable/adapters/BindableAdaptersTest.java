/*
 * Robolectric tests that run the bindable adapters through real platform views and compare the
 * texts that end up on screen. setUp gives each test a themed context whose inflater turns every
 * TextView in the platform row layout into a Row, whose bind sets its text. list wraps an adapter
 * in a RecyclerView, and shown forces a measure and layout and then reads each child's text. Tests
 * feed the adapters observable lists, a cursor over a database repository or groups of lists, then
 * change the data, notify and read shown again.
 */
package co.selrania.android.collections.bindable.adapters;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.selrania.android.collections.adapter.MergeRecyclerAdapter;
import co.selrania.android.collections.bindable.adapters.grouped.BindableCachedGroupedRecycleViewAdapter;
import co.selrania.android.collections.bindable.adapters.grouped.BindableGroupedRecycleViewAdapter;
import co.selrania.android.collections.bindable.adapters.grouped.Group;
import co.selrania.android.collections.bindable.view.IBindableView;
import co.selrania.android.collections.collections.observable.ArrayListObservable;
import co.selrania.android.collections.collections.observable.CursorCollection;
import co.selrania.android.collections.collections.observable.IObservableCollection;
import co.selrania.android.orm.Band;
import co.selrania.android.orm.base.BaseDatabaseManager;
import co.selrania.android.orm.base.DatabaseCollectionManager;
import co.selrania.android.orm.util.Order;
import co.selrania.android.orm.util.OrderBy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BindableAdaptersTest {

    /**
     * The platform's single-TextView row layout; the factory set in setUp inflates its TextView as
     * a Row, so adapters can bind into it.
     */
    private static final int ROW = android.R.layout.simple_list_item_1;
    private Context ctx;

    /** The row layout's TextView, made bindable: it shows what it is bound to. */
    public static class Row extends TextView implements IBindableView<Object> {
        public Row(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public void bind(Object data) {
            setText(String.valueOf(data));
        }
    }

    @Before
    public void setUp() {
        // A new wrapper per test gets its own inflater, so setFactory2 below, which the platform
        // allows only once per inflater, never meets a factory from an earlier test.
        ctx = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), android.R.style.Theme_Material_Light);
        LayoutInflater.from(ctx).setFactory2(new LayoutInflater.Factory2() {
            @Override
            public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
                // Only the "TextView" tag is swapped; returning null leaves every other tag to the
                // inflater's normal creation.
                return "TextView".equals(name) ? new Row(context, attrs) : null;
            }

            @Override
            public View onCreateView(String name, Context context, AttributeSet attrs) {
                // The overload without a parent delegates with a null parent, so both inflation
                // paths give the same Row.
                return onCreateView(null, name, context, attrs);
            }
        });
    }

    private RecyclerView list(RecyclerView.Adapter<?> adapter) {
        RecyclerView rv = new RecyclerView(ctx);
        // With no item animator, removed rows are not kept as disappearing children, so a layout
        // right after a notify shows only the current items.
        rv.setItemAnimator(null);
        rv.setLayoutManager(new LinearLayoutManager(ctx));
        rv.setAdapter(adapter);
        return rv;
    }

    /**
     * Measuring at exactly 480 by 2000 pixels and laying out makes the RecyclerView bind the
     * visible positions; 2000 pixels is tall enough for every row in these tests, so children come
     * out in adapter order.
     */
    private static List<String> shown(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 2000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            // The cast holds because every row is a Row, and the merge test's header is a TextView
            // too.
            texts.add(((TextView) rv.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    @Test
    public void recyclerAdapterShowsRowsAndFollowsChanges() {
        ArrayListObservable<String> items = new ArrayListObservable<>(Arrays.asList("a", "b"));
        BindableRecycleViewAdapter<String> adapter = new BindableRecycleViewAdapter<>(ctx, ROW, items);
        RecyclerView rv = list(adapter);
        assertEquals(Arrays.asList("a", "b"), shown(rv));

        // Each change is followed by its own notify, with positions as they stand at that moment:
        // inserting at 2 gives [a, b, c], then removing 0 gives [b, c].
        items.add("c");
        adapter.notifyItemInserted(2);
        items.remove(0);
        adapter.notifyItemRemoved(0);
        assertEquals(Arrays.asList("b", "c"), shown(rv));
    }

    @Test
    public void cursorCollectionShowsEntities() {
        // Builds a database named "rows" through the shared manager; the two bands are added in
        // the reverse of their name order.
        BaseDatabaseManager manager = DatabaseCollectionManager.getInstance().buildDatabaseManager(ctx, "rows");
        Band.Repository bands = (Band.Repository) manager.getRepository(Band.class);
        bands.add(new Band("1", "B", 1, true));
        bands.add(new Band("2", "A", 2, true));

        // The cursor sorts by name ascending, so "A", added second, is shown first; the expected
        // texts are the names in name order, not insertion order.
        CursorCollection<Band> collection = new CursorCollection<>(bands, bands.cursorFindAll(OrderBy.create("name", Order.ASC)));
        assertEquals(Arrays.asList("A", "B"), shown(list(new BindableRecycleViewAdapter<>(ctx, ROW, collection))));
    }

    @Test
    public void groupedAdaptersShowHeaderThenChildren() {
        // One group with header "H" and two children; both grouped adapters use ROW for headers
        // and children and flatten the group to its header row followed by its child rows.
        ArrayListObservable<Group<String, IObservableCollection<String>>> groups = new ArrayListObservable<>(Collections.singletonList(
                new Group<String, IObservableCollection<String>>("H", new ArrayListObservable<>(Arrays.asList("x", "y")))));

        assertEquals(Arrays.asList("H", "x", "y"), shown(list(new BindableGroupedRecycleViewAdapter<>(ctx, ROW, ROW, groups))));
        assertEquals(Arrays.asList("H", "x", "y"), shown(list(new BindableCachedGroupedRecycleViewAdapter<>(ctx, ROW, ROW, groups))));
    }

    @Test
    public void groupedAdapterShowsAGroupAddedBeforeANotify() {
        ArrayListObservable<Group<String, IObservableCollection<String>>> groups = new ArrayListObservable<>(Collections.singletonList(
                new Group<String, IObservableCollection<String>>("H", new ArrayListObservable<>(Arrays.asList("x")))));
        BindableGroupedRecycleViewAdapter<Group<String, IObservableCollection<String>>> adapter = new BindableGroupedRecycleViewAdapter<>(ctx, ROW, ROW, groups);
        RecyclerView rv = list(adapter);
        assertEquals(Arrays.asList("H", "x"), shown(rv));

        // The new group goes to the end of the observed list, and after notifyDataSetChanged the
        // rows follow group order: H, x, then I, z.
        groups.add(new Group<String, IObservableCollection<String>>("I", new ArrayListObservable<>(Arrays.asList("z"))));
        adapter.notifyDataSetChanged();
        assertEquals(Arrays.asList("H", "x", "I", "z"), shown(rv));
    }

    @Test
    public void movableAdapterDropsSwipedRow() {
        ArrayListObservable<String> items = new ArrayListObservable<>(Arrays.asList("a", "b"));
        // The movable adapter takes the RecyclerView in its constructor, so the view is built
        // without an adapter and the adapter is set afterwards.
        RecyclerView rv = list(null);
        MovableBindableRecyclerViewAdapter<String> adapter = new MovableBindableRecyclerViewAdapter<>(ctx, ROW, items, rv);
        rv.setAdapter(adapter);
        assertEquals(Arrays.asList("a", "b"), shown(rv));

        // Calls the swipe handler directly with the first item, its view, position 0 and START;
        // the test sends no notify, yet the next layout shows only "b".
        adapter.onItemSwiped("a", rv.getChildAt(0), 0, ItemTouchHelper.START);
        assertEquals(Collections.singletonList("b"), shown(rv));
    }

    @Test
    public void pagerAdapterBindsPage() {
        // Builds the pager adapter over a plain list rather than an observable one.
        BindablePagerAdapter<String> adapter = new BindablePagerAdapter<>(ctx, ROW, Arrays.asList("p1", "p2"));
        FrameLayout container = new FrameLayout(ctx);

        // instantiateItem at position 1 returns the page bound to the second item, "p2"; the
        // FrameLayout serves only as its container.
        TextView page = (TextView) adapter.instantiateItem(container, 1);
        assertEquals("p2", page.getText().toString());
        assertEquals(2, adapter.getCount());
    }

    @Test
    public void mergeAdapterShowsHeaderThenRows() {
        ArrayListObservable<String> items = new ArrayListObservable<>(Arrays.asList("a", "b"));
        BindableRecycleViewAdapter<String> rows = new BindableRecycleViewAdapter<>(ctx, ROW, items);
        // The header is a plain TextView made without inflation, so it is no Row and its text is
        // set by hand.
        TextView header = new TextView(ctx);
        header.setText("Header");
        // The added view takes the first position and the rows adapter's items follow it in their
        // own order.
        MergeRecyclerAdapter merged = new MergeRecyclerAdapter();
        merged.addView(header);
        merged.addAdapter(rows);
        RecyclerView rv = list(merged);
        assertEquals(Arrays.asList("Header", "a", "b"), shown(rv));

        items.add("c");
        // Notifying only the inner adapter is enough for the merged list to show "c" after the
        // header and the earlier rows.
        rows.notifyItemInserted(2);
        assertEquals(Arrays.asList("Header", "a", "b", "c"), shown(rv));
    }
}
