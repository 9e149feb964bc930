/*
 * Binds an info card to a feed row. onBind fills the title and body with line-limited ellipsized
 * text, applies colours parsed from the card with style fallbacks, shows the image on the left or
 * right, and toggles a "more info" row. The row and the more-info views call trackOnClick and then
 * open the card through openUri, using the card kept in mCard by the latest onBind.
 * handleEllipsize waits for layout when widths are still zero, and it reports cut text through
 * setHasDetail, which hasMoreInfoLink reads through hasDetail.
 */
package com.briterio.feed.viewholder;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;

import butterknife.ButterKnife;

import co.selrania.android.application.util.ScreenUtils;

import com.briterio.base.util.StyleUtil;
import com.briterio.cards.model.database.entity.Card;
import com.briterio.feed.R;
import com.squareup.picasso.Picasso;

public class InfoCardViewHolder extends CardViewHolder implements View.OnClickListener {

	View rootView;
	ImageView imgImage;
	ImageView imgImageRight;
	TextView txtTitle;
	TextView txtBody;
	TextView btnMoreInfo;
	View containerMoreInfo;
	View separatorMoreInfo;
	/**
	 * Card from the most recent onBind. The click listeners read it when clicked, so a click
	 * before the first bind passes null.
	 */
	Card mCard;

	public InfoCardViewHolder( @NonNull View itemView ) {
		super( itemView );
		this.rootView = butterknife.ButterKnife.findById( itemView, android.R.id.content );
		this.imgImage = butterknife.ButterKnife.findById( itemView, R.id.img_image );
		this.imgImageRight = butterknife.ButterKnife.findById( itemView, R.id.img_image_right );
		this.txtTitle = butterknife.ButterKnife.findById( itemView, R.id.txt_title );
		this.txtBody = butterknife.ButterKnife.findById( itemView, R.id.txt_body );
		this.btnMoreInfo = butterknife.ButterKnife.findById( itemView, R.id.btn_more_info );
		this.containerMoreInfo = butterknife.ButterKnife.findById( itemView, R.id.btn_more_info_container );
		this.separatorMoreInfo = butterknife.ButterKnife.findById( itemView, R.id.more_info_separator );
		// The root view opens the card without the extra flag; the more-info container below
		// passes true.
		rootView.setOnClickListener( this );
		if( containerMoreInfo != null ) {
			// Set once per holder and reads mCard at click time, so it follows whichever card was
			// bound last.
			containerMoreInfo.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick( View v ) {
					trackOnClick();
					openUri( v.getContext(), mCard, true );
				}
			} );
		}
	}

	/**
	 * Factory method
	 *
	 * @param parent The container
	 * @return The view holder
	 */
	@NonNull
	public static InfoCardViewHolder from( @NonNull ViewGroup parent ) {
		View view = LayoutInflater.from( parent.getContext() ).inflate( R.layout.feed_card_info, parent, false );
		return new InfoCardViewHolder( view );
	}

	@StyleRes
	public int getContainerStyle() {
		return R.style.cards_info_container;
	}

	@StyleRes
	public int getTitleStyle() {
		return R.style.cards_info_title;
	}

	@StyleRes
	public int getBodyStyle() {
		return R.style.cards_info_body;
	}

	@Override
	public void onBind( @NonNull final Card card ) {
		// Stored first so that hasMoreInfoLink and the click listeners see this card.
		mCard = card;
		if( containerMoreInfo != null ) {
			containerMoreInfo.setVisibility( View.GONE );
			// The row shows only when there is an action label and either detail or a link.
			// hasDetail here still reflects earlier ellipsizing, because this bind's
			// handleEllipsize calls come later.
			if( !TextUtils.isEmpty( card.action_tag ) && hasMoreInfoLink() ) {
				containerMoreInfo.setVisibility( View.VISIBLE );
			}

			// The link colour starts from the external-link style and is replaced by body_color
			// when that parses. Color.parseColor throws on malformed strings, which sends the
			// separator to its style colour.
			int textColor = StyleUtil.getColorFromStyle( btnMoreInfo.getContext(), R.style.detailpages_externallink, android.R.attr.textColor, Color.WHITE );

			if( card.body_color != null ) {
				try {
					textColor = Color.parseColor( card.body_color );
					separatorMoreInfo.setBackgroundColor( textColor );
				}
				catch( Exception e ) {
					separatorMoreInfo.setBackgroundColor( StyleUtil.getColorFromStyle( separatorMoreInfo.getContext(), R.style.general_list_separator, android.R.attr.background, Color.WHITE ) );
				}
			}
			else {
				separatorMoreInfo.setBackgroundColor( StyleUtil.getColorFromStyle( separatorMoreInfo.getContext(), R.style.general_list_separator, android.R.attr.background, Color.WHITE ) );
			}

			Drawable linkDrawable = btnMoreInfo.getContext().getResources().getDrawable( R.drawable.ico_external_link );
			if( linkDrawable != null ) {
				try {
					// mutate gives this row its own drawable state, so the SRC_ATOP tint, which
					// paints the icon's visible pixels in textColor, does not spread to other uses
					// of the same resource.
					linkDrawable = linkDrawable.mutate();
					linkDrawable.setColorFilter( textColor, PorterDuff.Mode.SRC_ATOP );
				}
				catch( Exception e ) {
				}
			}
			btnMoreInfo.setCompoundDrawablesRelativeWithIntrinsicBounds( linkDrawable, null, null, null );

			btnMoreInfo.setTextColor( textColor );
			btnMoreInfo.setText( card.action_tag );
			// Replaced on every bind and captures this card.
			btnMoreInfo.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick( View v ) {
					mCard.getServerCardType();
					trackOnClick();
					openUri( itemView.getContext(), card, true );
				}
			} );
		}

		// With an action label the title gets up to 3 lines. The body waits one post so the
		// title's line count is known: a title on 2 or more lines leaves the body 2 lines,
		// otherwise 3.
		if( !TextUtils.isEmpty( card.action_tag ) ) {
			handleEllipsize( txtTitle, card.title, 3 );
			txtTitle.post( new Runnable() {
				@Override
				public void run() {
					handleEllipsize( txtBody, card.body, txtTitle.getLineCount() > 1 ? 2 : 3 );
				}
			} );
		}
		else {
			handleEllipsize( txtTitle, card.title, 2 );
			handleEllipsize( txtBody, card.body, 3 );
		}

		// A null or unparseable bg_color falls back to the container style's background. Title and
		// body colours follow the same pattern below and default to white when the style has no
		// textColor.
		if( card.bg_color != null ) {
			try {
				rootView.setBackgroundColor( Color.parseColor( card.bg_color ) );
			}
			catch( Exception e ) {
				//noinspection deprecation
				rootView.setBackgroundDrawable( StyleUtil.getDrawableFromStyle( rootView.getContext(), getContainerStyle(), android.R.attr.background ) );
			}
		}
		else {
			//noinspection deprecation
			rootView.setBackgroundDrawable( StyleUtil.getDrawableFromStyle( rootView.getContext(), getContainerStyle(), android.R.attr.background ) );
		}

		if( card.font_color != null ) {
			try {
				int color = Color.parseColor( card.font_color );
				txtTitle.setTextColor( color );
			}
			catch( Exception e ) {
				txtTitle.setTextColor( StyleUtil.getColorFromStyle( txtTitle.getContext(), getTitleStyle(), android.R.attr.textColor, Color.WHITE ) );
			}
		}
		else {
			txtTitle.setTextColor( StyleUtil.getColorFromStyle( txtTitle.getContext(), getTitleStyle(), android.R.attr.textColor, Color.WHITE ) );
		}

		if( card.body_color != null ) {
			try {
				int color = Color.parseColor( card.body_color );
				txtBody.setTextColor( color );
			}
			catch( Exception e ) {
				txtBody.setTextColor( StyleUtil.getColorFromStyle( txtBody.getContext(), getBodyStyle(), android.R.attr.textColor, Color.WHITE ) );
			}
		}
		else {
			txtBody.setTextColor( StyleUtil.getColorFromStyle( txtBody.getContext(), getBodyStyle(), android.R.attr.textColor, Color.WHITE ) );
		}

		// Matches card_image_alignment against the enum names without regard to case, so "right"
		// picks RIGHT. A null or any other value keeps LEFT.
		ImageAlignment alignment = ImageAlignment.LEFT;
		for( ImageAlignment item : ImageAlignment.values() ) {
			if( item.name().equalsIgnoreCase( card.card_image_alignment ) ) {
				alignment = item;
			}
		}

		if( imgImage != null ) {
			if( alignment == ImageAlignment.LEFT && !TextUtils.isEmpty( card.card_image ) ) {
				// Cancelling first stops a load started for a card this recycled holder showed
				// earlier from landing after the new image.
				Picasso.with( imgImage.getContext() ).cancelRequest( imgImage );
				Picasso.with( imgImage.getContext() ).load( card.card_image ).into( imgImage );
				imgImage.setVisibility( View.VISIBLE );
			}
			else {
				imgImage.setVisibility( View.GONE );
			}
		}

		if( imgImageRight != null ) {
			if( alignment == ImageAlignment.RIGHT && !TextUtils.isEmpty( card.card_image ) ) {
				Picasso.with( imgImageRight.getContext() ).cancelRequest( imgImageRight );
				Picasso.with( imgImageRight.getContext() ).load( card.card_image ).into( imgImageRight );
				imgImageRight.setVisibility( View.VISIBLE );
			}
			else {
				imgImageRight.setVisibility( View.GONE );
			}
		}

		// This last check replaces the visibility chosen at the top of onBind: the row shows
		// whenever link is non-null, whatever action_tag and hasDetail hold.
		if( containerMoreInfo != null ) {
			containerMoreInfo.setVisibility( card.link != null ? View.VISIBLE : View.GONE );
		}
	}

	/**
	 * Cuts the text to fit the given number of lines and marks the card as having detail when the
	 * text was cut. Empty text clears the view.
	 */
	private void handleEllipsize( final TextView view, final String text, final int lines ) {
		if( TextUtils.isEmpty( text ) ) {
			view.setText( text );
			return;
		}

		final Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// Available width is the measured width minus 16dp on each side, times the line
				// count. At 1080px wide and density 3 that gives (1080 - 96) * 3 = 2952px of text
				// before the ellipsis.
				int horizontalPadding = (int) ScreenUtils.dp2px( view.getContext(), 16 );
				view.setText( TextUtils.ellipsize( text, view.getPaint(), (view.getMeasuredWidth() - (2 * horizontalPadding)) * lines, TextUtils.TruncateAt.END, false, new TextUtils.EllipsizeCallback() {
					@Override
					public void ellipsized( int start, int end ) {
						// ellipsize reports 0,0 when nothing was cut, so a non-zero start means
						// text was dropped.
						if( start != 0 ) {
							setHasDetail( true );
						}
					}
				} ) );
			}
		};

		// A zero width means the view has not been laid out yet, so the measurement is deferred by
		// posting it.
		if( view.getMeasuredWidth() == 0 ) {
			view.post( runnable );
		}
		else {
			runnable.run();
		}
	}

	@Override
	public void onClick( View v ) {
		trackOnClick();
		openUri( v.getContext(), mCard );
	}

	private boolean hasMoreInfoLink() {
		// True when earlier ellipsizing marked detail or when the card has a link.
		return hasDetail() || mCard.link != null;
	}

	public boolean hasImage() {
		// False for this holder whatever card_image holds.
		return false;
	}

	enum ImageAlignment {
		LEFT,
		RIGHT
	}
}
