/*
 * Schedule cell for one performance that shows its title and timing and marks favourites with a
 * filled stage-colored background. The constructor gets FavoritesDataProvider, except in the
 * layout editor, and reads the text colors from styles. onFinishInflate then finds the child
 * views, and bind stores the ids and stage color and fills the texts. updateFavoriteState draws
 * the favourite state. It is called without animation from bind and from the broadcast receiver,
 * which is registered only while the view is attached. After a long click toggles the favourite
 * and adds or removes reminders, it is called with animation. A plain click opens the artist
 * through the app's URI.
 */
package com.briterio.schedule.view;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.ButterKnife;

import com.briterio.base.CoreApp;
import com.briterio.base.analytics.Analytics;
import com.briterio.base.analytics.BriterioAnalytics;
import com.briterio.base.model.provider.DataProviders;
import com.briterio.base.util.StyleUtil;
import com.briterio.edition.model.database.entity.EditionDate;
import com.briterio.performers.model.database.entity.Artist;
import com.briterio.performers.model.database.entity.Performance;
import com.briterio.performers.model.provider.FavoritesDataProvider;
import com.briterio.performers.model.provider.ReminderDataProvider;
import com.briterio.schedule.R;
import com.briterio.schedule.view.scheduleview.ScheduleEntryFrameLayout;

public class PerformanceView extends ScheduleEntryFrameLayout
        implements View.OnClickListener, View.OnLongClickListener
{
    private FavoritesDataProvider mFavoritesDataProvider;
    /**
     * Redraws without animation whenever the favorites provider broadcasts to its artist
     * subscribers; it is subscribed in onAttachedToWindow and unsubscribed in
     * onDetachedFromWindow.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            updateFavoriteState(false);
        }
    };

    FrameLayout viewContainer;
    View stageIndicator;
    TextView txtTitle;
    TextView txtInfo;
    View bgContainer;
    /**
     * The performance and artist ids, stage color and name are filled by bind and read later by
     * the click handlers and updateFavoriteState; before bind they are 0, 0, 0 and null.
     */
    private int mPerformanceId;
    private int mArtistId;
    private int mStageColor;
    private String mArtistName;

    public PerformanceView(@NonNull Context context)
    {
        super(context);
        init(context, null);
    }

    public PerformanceView(@NonNull Context context, @NonNull AttributeSet attrs)
    {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(@NonNull Context context, @Nullable AttributeSet attrs)
    {
        // In the layout editor the provider stays null; updateFavoriteState then treats the cell
        // as not favourited and attach and detach skip subscribing.
        if (!isInEditMode())
        {
            mFavoritesDataProvider = DataProviders.from(context)
                    .get(FavoritesDataProvider.class);
        }

        setOnClickListener(this);
        setOnLongClickListener(this);

        // Text colors come from the textColor of these styles, with Color.LTGRAY or Color.WHITE
        // passed as the fallback.
        mInfoColorUnselected = StyleUtil.getColorFromStyle(getContext(), R.style.schedule_item_time,
                android.R.attr.textColor, Color.LTGRAY);
        mInfoColorSelected = StyleUtil.getColorFromStyle(getContext(),
                R.style.schedule_item_time_favourite, android.R.attr.textColor, Color.WHITE);
        mTitleColorSelected = StyleUtil.getColorFromStyle(getContext(),
                R.style.schedule_item_title_favourite, android.R.attr.textColor, Color.WHITE);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        this.viewContainer = ButterKnife.findById(this, R.id.view_container);
        this.bgContainer = ButterKnife.findById(this, R.id.bg_container);
        this.stageIndicator = ButterKnife.findById(this, R.id.stage_indicator);
        this.txtTitle = ButterKnife.findById(this, R.id.txt_title);
        this.txtInfo = ButterKnife.findById(this, R.id.txt_info);
    }

    @Override
    protected void onAttachedToWindow()
    {
        if (mFavoritesDataProvider != null)
        {
            // Paired with the unsubscribe in onDetachedFromWindow, so detached cells get no
            // broadcasts.
            mFavoritesDataProvider.subscribeOnArtists(mReceiver);
        }
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow()
    {
        if (mFavoritesDataProvider != null)
        {
            mFavoritesDataProvider.unsubscribeFromArtists(mReceiver);
        }

        super.onDetachedFromWindow();
    }

    public void bind(@NonNull Performance p, int stageColor, @NonNull EditionDate editionDate)
    {
        mPerformanceId = p.id;
        mStageColor = stageColor;
        // A missing artist is replaced by an empty one so the name reads below have an object to
        // work on.
        Artist a = p.artist.get();
        if (a == null)
        {
            a = Artist.createEmpty();
        }
        // artist_id is a string parsed in base 10; a value that is not a number throws
        // NumberFormatException.
        mArtistId = Integer.parseInt(p.artist_id, 10);
        mArtistName = a.name != null ? a.name.trim() : "";

        stageIndicator.setBackgroundColor(mStageColor);

        // Not animated, because bind is also used on recycled cells that should show their state
        // at once.
        updateFavoriteState(false);

        // The performance's own name wins; when it is null or empty the title falls back to the
        // trimmed artist name, or "" when that is null too.
        if ((p.name != null) && !TextUtils.isEmpty(p.name))
        {
            txtTitle.setText(p.name.trim());
        }
        else
        {
            txtTitle.setText((a.name != null) ? a.name.trim() : "");
        }

        txtInfo.setText(p.getFormattedTimingInfo(getContext(), editionDate.time_zone));

        // 30 * 60 * 1000 is 1,800,000 ms; a 20-minute slot gets one line each for title and info,
        // and a 45-minute slot gets two.
        if ((p.getEndMillis() - p.getStartMillis()) < 30 * 60 * 1000)
        {
            txtInfo.setMaxLines(1);
            txtInfo.setEllipsize(TextUtils.TruncateAt.END);

            txtTitle.setMaxLines(1);
            txtTitle.setEllipsize(TextUtils.TruncateAt.END);
        }
        else
        {
            txtInfo.setMaxLines(2);
            txtInfo.setEllipsize(TextUtils.TruncateAt.END);

            txtTitle.setMaxLines(2);
            txtTitle.setEllipsize(TextUtils.TruncateAt.END);
        }
    }

    /**
     * Filled once in init from the style lookups.
     */
    private int mInfoColorSelected, mInfoColorUnselected;
    private int mTitleColorSelected;

    private void updateFavoriteState(boolean doAnimate)
    {
        boolean favorited = (mFavoritesDataProvider != null) &&
                mFavoritesDataProvider.isFavorited(mPerformanceId);

        // Clearing the top alpha byte keeps the stage's RGB but makes it fully transparent;
        // 0xFF3366CC becomes 0x003366CC, so the animations between the two change only opacity.
        final int unfavoritedColor = mStageColor & 0x00FFFFFF;

        if (favorited)
        {
            // Favorited: animate from transparent to the opaque stage color (text white)

            if (doAnimate)
            {
                // ArgbEvaluator blends each channel, so over 500 ms alpha climbs from 0 to 255
                // while the RGB stays the stage color.
                ValueAnimator anim = ValueAnimator.ofObject(new ArgbEvaluator(), unfavoritedColor, mStageColor);
                anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
                {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation)
                    {
                        int col = (Integer)animation.getAnimatedValue();
                        bgContainer.setBackgroundColor(col);
                    }
                });
                anim.addListener(new Animator.AnimatorListener()
                {
                    @Override
                    public void onAnimationStart(Animator animation)
                    {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation)
                    {
                        // In the animated path the title turns white only once the fade-in has
                        // finished.
                        txtTitle.setTextColor(Color.WHITE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation)
                    {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation)
                    {

                    }
                });
                anim.setDuration(500);
                anim.start();
            }
            else
            {
                // The non-animated path uses the favourite colors read from the styles in init.
                txtTitle.setTextColor(mTitleColorSelected);
                txtInfo.setTextColor(mInfoColorSelected);
                bgContainer.setBackgroundColor(mStageColor);
            }
        }
        else
        {
            // Unfavorited: animate from the opaque stage color to transparent (text stage color)

            if (doAnimate)
            {
                ValueAnimator anim = ValueAnimator.ofObject(new ArgbEvaluator(), mStageColor, unfavoritedColor);
                anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
                {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation)
                    {
                        int col = (Integer)animation.getAnimatedValue();
                        bgContainer.setBackgroundColor(col);
                    }
                });
                anim.addListener(new Animator.AnimatorListener()
                {
                    @Override
                    public void onAnimationStart(Animator animation)
                    {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation)
                    {
                        // After the fade-out the title takes the stage color, matching the
                        // non-animated branch below.
                        txtTitle.setTextColor(mStageColor);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation)
                    {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation)
                    {

                    }
                });
                anim.setDuration(500);
                anim.start();
            }
            else
            {
                txtTitle.setTextColor(mStageColor);
                txtInfo.setTextColor(mInfoColorUnselected);
                bgContainer.setBackgroundColor(unfavoritedColor);
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        // Artist 12 shown for performance 7 gives the path "artists/12" with tracking=schedule and
        // tracking.id=7.
        CoreApp app = CoreApp.from(v.getContext());
        Uri artistUri = app.getUriBuilder()
                .setPath("artists/" + mArtistId)
                .setParam("tracking", "schedule")
                .setParam("tracking.id", mPerformanceId + "")
                .build();
        app.open(v.getContext(), artistUri);
    }

    @Override
    public boolean onLongClick(View v)
    {
        // The new state is the inverse of what the provider stores, not of what is on screen.
        boolean isFavDb = mFavoritesDataProvider.isFavorited(mPerformanceId);
        boolean isFavNow = !isFavDb;

        // Stored before redrawing, so updateFavoriteState reads the new value and animates toward
        // it.
        mFavoritesDataProvider.setFavorited(mPerformanceId, isFavNow);

        updateFavoriteState(true);

        // Reminders and analytics follow the new state: a new favourite gets reminders and an add
        // event, while a removed one loses them and gets a remove event.
        if (isFavNow)
        {
            DataProviders.from(getContext()).get(ReminderDataProvider.class).createReminders(mPerformanceId);
            Analytics.getAnalytics().trackPerformanceReminderAdd(mArtistName, String.valueOf(
                            mPerformanceId), BriterioAnalytics.PerformanceReminderAddScreenName.SCHEDULE);

        }
        else
        {
            DataProviders.from(getContext()).get(ReminderDataProvider.class).removeReminders(mPerformanceId);
            Analytics.getAnalytics().trackPerformanceReminderRemove(mArtistName, String.valueOf(
         mPerformanceId), BriterioAnalytics.PerformanceReminderRemoveScreenName.SCHEDULE);
        }

        // Returning true consumes the long press, so onClick does not also fire for it.
        return true;
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);

        // Runs only when the bounds change; a 200 px wide cell with 8 px padding on each side
        // gives w = 184.
        if (changed && viewContainer != null)
        {
            int w = (right - left) - getPaddingLeft() - getPaddingRight();
            int h = (bottom - top) - getPaddingTop() - getPaddingBottom();

            // Measure and lay out the container manually to fill the padded area
            viewContainer.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
            viewContainer.layout(getPaddingLeft(), getPaddingTop(), w, h);
        }
    }
}
