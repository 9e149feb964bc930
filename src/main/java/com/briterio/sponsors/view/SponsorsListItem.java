/*
 * A list row that shows one sponsor, either as its logo or as its title when there is no logo. The
 * child views are looked up in onFinishInflate. bind then loads the image with Picasso and
 * switches between the logo and the text depending on the outcome. bind also keeps the sponsor and
 * its link in public fields so other code can read them after binding.
 */
package com.briterio.sponsors.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.selrania.android.application.util.ScreenUtils;
import co.selrania.android.collections.bindable.view.IBindableView;

import com.briterio.edition.model.database.entity.ItemLink;
import com.briterio.sponsors.R;
import com.briterio.sponsors.model.entity.Sponsors;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class SponsorsListItem extends FrameLayout implements IBindableView<Sponsors>
{
    /**
     * Found in onFinishInflate, so this stays null unless the row is inflated from a layout
     * containing R.id.sponsorlogo.
     */
    private ImageView imgView;
    /**
     * Shows the sponsor title whenever no logo can be shown.
     */
    private TextView errorTxtView;
    public ItemLink mItemLink = null;
    public Sponsors mModel = null;

    public SponsorsListItem(@NonNull Context context)
    {
        super(context);

        init(context, null);
    }

    public SponsorsListItem(@NonNull Context context, @NonNull AttributeSet attrs)
    {
        super(context, attrs);

        init(context, attrs);
    }

    private void init(@NonNull Context context, @Nullable AttributeSet attrs)
    {

    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        imgView = (ImageView) findViewById(R.id.sponsorlogo);
        errorTxtView = (TextView) findViewById(R.id.sponsors_loading);

        // Makes the whole row respond to clicks, even when the children do not.
        setClickable(true);
    }

    @Override
    public void bind(@NonNull Sponsors model)
    {
        // Captured into a local final so the Picasso callback can use the title later.
        final String sponsorName = model.title;

        mItemLink = model.link;
        mModel = model;

        // A sponsor with no image goes straight to the text fallback and never starts a load.
        if (model.image == null)
        {
            loadingError(sponsorName);
        }
        else
        {
            // The image URL is chosen for the screen width in pixels. The callback then decides
            // which of the two views ends up visible.
            Picasso.with(getContext())
                    .load(model.image.getUrl(getContext(), ScreenUtils.getWidthPx(getContext())))
                    .into(imgView, new Callback()
                    {
                        @Override
                        public void onSuccess()
                        {
                            imgView.setVisibility(View.VISIBLE);
                            errorTxtView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError()
                        {
                            loadingError(sponsorName);
                        }
                    });
        }
    }

    /**
     * Shows the title in place of the logo. A null title leaves the text view empty.
     */
    private void loadingError(String sponsorName)
    {
        errorTxtView.setText(sponsorName);
        imgView.setVisibility(View.GONE);
        errorTxtView.setVisibility(View.VISIBLE);
    }
}
