/*
 * Bare RecyclerView holder that only wraps its item view, with no binding or listeners.
 */
package com.briterio.feed.viewholder;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class WidgetViewHolder extends RecyclerView.ViewHolder {
    public WidgetViewHolder(@NonNull View itemView) {
        super(itemView);

    }
}
