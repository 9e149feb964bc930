/*
 * Robolectric tests for FilterableBindableViewAdapter over an observable list of Fruit, an item
 * that matches a filter when its name starts with it. They check that the count covers only
 * matches, that an item added to the underlying list is picked up with no notify from the test,
 * that the view at a filtered position shows that match, and that a single add fires a registered
 * DataSetObserver exactly once.
 */
package co.selrania.android.collections.bindable.adapters;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import co.selrania.android.collections.autocomplete.IFilterable;
import co.selrania.android.collections.collections.observable.ArrayListObservable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FilterableAdapterTest {

    /**
     * contains is a prefix test, so filter "a" matches "apple" and "avocado" but not "banana";
     * toString returns the name, which is the text Row.bind shows.
     */
    static class Fruit implements IFilterable {
        final String name;

        Fruit(String name) {
            this.name = name;
        }

        @Override
        public boolean contains(String filter) {
            return name.startsWith(filter);
        }

        @Override
        public String toString() {
            return name;
        }
    }

    @Test
    public void filterableListAdapterShowsMatchesAndFollowsAdds() {
        Context ctx = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), android.R.style.Theme_Material_Light);
        // The same inflater factory as in BindableAdaptersTest, so the row layout's TextView
        // becomes a Row that shows the bound item.
        LayoutInflater.from(ctx).setFactory2(new LayoutInflater.Factory2() {
            @Override
            public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
                return "TextView".equals(name) ? new BindableAdaptersTest.Row(context, attrs) : null;
            }

            @Override
            public View onCreateView(String name, Context context, AttributeSet attrs) {
                return onCreateView(null, name, context, attrs);
            }
        });
        ArrayListObservable<Fruit> fruits = new ArrayListObservable<>(Arrays.asList(new Fruit("apple"), new Fruit("banana")));
        // With filter "a", only apple of the two fruits matches, so the count is 1.
        FilterableBindableViewAdapter<Fruit> adapter = new FilterableBindableViewAdapter<>(ctx, android.R.layout.simple_list_item_1, fruits, "a");
        assertEquals(1, adapter.getCount());

        // "avocado" starts with "a", so after the add the count is 2, and position 1 of the
        // filtered list is avocado because apple stays at 0.
        fruits.add(new Fruit("avocado"));
        assertEquals(2, adapter.getCount());
        TextView row = (TextView) adapter.getView(1, null, new FrameLayout(ctx));
        assertEquals("avocado", row.getText().toString());
    }

    @Test
    public void anAddToTheOriginalTellsTheListViewToRefresh() {
        ArrayListObservable<Fruit> fruits = new ArrayListObservable<>(Arrays.asList(new Fruit("apple")));
        // The plain application context is enough here because no view is inflated.
        FilterableBindableViewAdapter<Fruit> adapter = new FilterableBindableViewAdapter<>(RuntimeEnvironment.getApplication(), android.R.layout.simple_list_item_1, fruits, "a");
        // A one-element array lets the anonymous observer change the count.
        final int[] refreshes = {0};
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                refreshes[0]++;
            }
        });

        fruits.add(new Fruit("avocado"));
        // One add to the original list gives exactly one onChanged.
        assertEquals(1, refreshes[0]);
    }
}
