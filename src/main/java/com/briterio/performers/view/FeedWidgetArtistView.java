/*
 * ArtistView variant used in the feed widget. It is clickable and always uses a 48dp image. When
 * bound to performance data it shows a "now" tag if the performance is currently on, and a "next"
 * tag otherwise.
 */
package com.briterio.performers.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.ButterKnife;

import co.selrania.android.application.util.ScreenUtils;

import com.briterio.performers.R;

public class FeedWidgetArtistView extends ArtistView {

    /**
     * Looked up in onFinishInflate; bind uses them without null checks, so the layout must contain
     * both ids.
     */
    private View viewTagNow, viewTagNext;

    public FeedWidgetArtistView(@NonNull Context context) {
        super(context);
        init(context, null);
    }

    public FeedWidgetArtistView(@NonNull Context context, @NonNull AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(@NonNull Context context, @Nullable AttributeSet attrs)
    {
        setClickable(true);
        
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        injectViews();

    }

    private void injectViews() {
        viewTagNext = ButterKnife.findById(this,R.id.cards_schedule_tag_next);
        viewTagNow = ButterKnife.findById(this , R.id.cards_schedule_tag_now);
    }

    @Override
    public void bind(@NonNull ArtistViewData data)
    {
        super.bind(data);
        // Only performance data toggles the tags; other data leaves them as they were.
        if (data instanceof ArtistViewPerformanceData)
        {
            if (((ArtistViewPerformanceData)data).getPerformance().isNow())
            {
                viewTagNext.setVisibility(GONE);
                viewTagNow.setVisibility(VISIBLE);
            }
            else
            {
                viewTagNow.setVisibility(GONE);
                viewTagNext.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Ignores the requested width and height and always returns 48dp converted to pixels.
     */
    @Override
    protected int getImageSize(int forWidth, int forHeight) {
        return (int) ScreenUtils.dp2px(getContext(), 48);
    }
}
