/*
 * Wraps one edition date so the spinner has an item object that carries both the date and its
 * display text.
 */
package com.briterio.base.view;

import androidx.annotation.NonNull;

import com.briterio.edition.model.database.entity.EditionDate;

/**
 * One day of the edition in the day selector.
 */
public class EditionDateEntry {

    @NonNull
    private final EditionDate mDate;

    public EditionDateEntry(@NonNull EditionDate date) {
        mDate = date;
    }

    @NonNull
    public EditionDate getDate() {
        return mDate;
    }

    @Override
    public String toString() {
        // Falls back to the numeric id when the date has no name, so the text is never null.
        return mDate.name != null ? mDate.name : String.valueOf(mDate.id);
    }
}
