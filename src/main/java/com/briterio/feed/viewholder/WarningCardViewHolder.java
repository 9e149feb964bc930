/*
 * Warning variant of the info card holder. It inflates feed_card_warning and returns the warning
 * container, title and body style resource ids from the three getters.
 */
package com.briterio.feed.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.briterio.feed.R;

public class WarningCardViewHolder extends InfoCardViewHolder {

    public WarningCardViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    /**
     * Inflates without attaching to the parent, because RecyclerView adds the item view itself.
     */
    @SuppressWarnings("unused")
    public static @NonNull
    WarningCardViewHolder from(@NonNull ViewGroup parent) {
        final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.feed_card_warning, parent, false);
        return new WarningCardViewHolder(itemView);
    }

    @Override
    public int getContainerStyle() {
        return R.style.cards_warning_container;
    }

    @Override
    public int getTitleStyle() {
        return R.style.cards_warning_title;
    }

    @Override
    public int getBodyStyle() {
        return R.style.cards_warning_body;
    }
}
