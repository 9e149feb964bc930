/*
 * Fills a spinner with one entry per date of the current edition, read once while the view is
 * constructed, and preselects the first entry whose date has not ended. The inner adapter reads
 * the same list that getEntries returns, so any change to that list changes what the spinner
 * shows. The closed spinner and each dropdown row go through one bind routine. It reuses an item
 * layout of the expected type or inflates a new one, then sets the selected state and binds the
 * entry.
 */
package com.briterio.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;

import com.briterio.base.R;
import com.briterio.base.model.provider.DataProviders;
import com.briterio.edition.model.database.entity.Edition;
import com.briterio.edition.model.database.entity.EditionDate;
import com.briterio.edition.model.provider.EditionDataProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Drop-down of the edition's days. Starts on the first day that has not ended yet (today during
 * the festival), or the first day.
 */
public class DaySelectorView extends AppCompatSpinner {

    /**
     * Filled only in init, in the order of edition.dates; the adapter, the preselection loop and
     * getEntries all read this one list.
     */
    private final List<EditionDateEntry> mEntries = new ArrayList<>();

    public DaySelectorView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public DaySelectorView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DaySelectorView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(@NonNull Context context) {
        // In the layout editor no data provider is queried, so the list stays empty and the
        // spinner shows no rows.
        if (!isInEditMode()) {
            Edition edition = DataProviders.from(context).get(EditionDataProvider.class).getEdition();
            // With no edition or no dates the list stays empty, and the adapter then reports zero
            // rows.
            if (edition != null && edition.dates != null) {
                for (EditionDate date : edition.dates) {
                    mEntries.add(new EditionDateEntry(date));
                }
            }
        }

        setAdapter(new DayAdapter());

        // Example: with three days where the first has ended and the second has not, the loop
        // selects position 1; if every day has ended, no setSelection call is made here.
        for (int i = 0; i < mEntries.size(); i++) {
            if (!mEntries.get(i).getDate().hasEnded()) {
                setSelection(i);
                break;
            }
        }
    }

    @NonNull
    public List<EditionDateEntry> getEntries() {
        return mEntries;
    }

    private class DayAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mEntries.size();
        }

        @Override
        public EditionDateEntry getItem(int position) {
            return mEntries.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is the date's own id, not its position in the list.
            return mEntries.get(position).getDate().id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The closed selector always shows the chosen day in the selected style.
            return bindItem(position, convertView, parent, true);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // In the open list, only the row at the current selection gets the selected style.
            return bindItem(position, convertView, parent, position == getSelectedItemPosition());
        }

        private View bindItem(int position, View convertView, ViewGroup parent, boolean selected) {
            // A recycled view is reused only when it already is a DaySelectorItemLayout; any other
            // view is ignored and the item layout is inflated fresh.
            DaySelectorItemLayout item = (convertView instanceof DaySelectorItemLayout)
                    ? (DaySelectorItemLayout) convertView
                    : (DaySelectorItemLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.base_view_dayselector_item, parent, false);
            // The state is set on every bind because a recycled view keeps the selected state of
            // the row it showed before.
            item.setSelected(selected);
            item.bind(getItem(position));
            return item;
        }
    }
}
