/*
 * Binds an Instagram-style card. onBind sets a relative timestamp and builds one styled text
 * block: the account handle, then the body with each hashtag turned into a clickable link. It also
 * shows the card image with a tap action that plays a video or opens the post. Every Instagram
 * link goes through openInstagram, which prefers the Instagram app, and span styling is read from
 * style resources through applyStyle. A tap on the row itself calls openUri with the card kept in
 * mCard.
 */
package com.briterio.feed.viewholder;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;

import butterknife.ButterKnife;

import co.selrania.android.application.util.ScreenUtils;
import co.selrania.android.orm.type.ISO8601Date;
import co.selrania.android.ui.text.SpannableStringBuilder;
import co.selrania.android.ui.widget.NoveImageView;

import com.briterio.base.model.provider.DataProviders;
import com.briterio.base.util.StyleUtil;
import com.briterio.cards.model.database.entity.Card;
import com.briterio.edition.model.database.entity.Edition;
import com.briterio.edition.model.provider.EditionDataProvider;
import com.briterio.feed.R;
import com.squareup.picasso.Picasso;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InstagramCardViewHolder extends CardViewHolder implements View.OnClickListener {

	TextView txtBody;
	TextView txtTime;
	NoveImageView imgImageBody;
	ImageView imgPlay;
	private Card mCard;

	public InstagramCardViewHolder( @NonNull View itemView ) {
		super( itemView );
		txtBody = ButterKnife.findById( itemView, R.id.txt_body );
		txtTime = ButterKnife.findById( itemView, R.id.txt_time );
		imgImageBody = ButterKnife.findById( itemView, R.id.img_image_body );
		imgPlay = ButterKnife.findById( itemView, R.id.img_btn_play );
		itemView.setOnClickListener( this );
	}

	/**
	 * Factory method
	 *
	 * @param parent The container
	 * @return The view holder
	 */
	@NonNull
	public static InstagramCardViewHolder from( @NonNull ViewGroup parent ) {
		View view = LayoutInflater.from( parent.getContext() ).inflate( R.layout.feed_card_instagram, parent, false );
		return new InstagramCardViewHolder( view );
	}

	@Override
	public void onBind( @NonNull final Card card ) {
		mCard = card;
		final Context context = itemView.getContext();

		setTimestamp( card );

		// The handle defaults to the app name. It is replaced by the edition's Instagram user only
		// when the edition, its links and that user are all present and non-empty.
		String instagramHandle = context.getString( R.string.applicationName );
		final Edition edition = DataProviders.from( context ).get( EditionDataProvider.class ).getEdition();
		if( edition != null && edition.links != null && !TextUtils.isEmpty( edition.links.getInstagram_user() ) ) {
			instagramHandle = edition.links.getInstagram_user();
		}

		// A null body becomes "" so that the builder and the matcher never receive null.
		String bodyText = "";
		if( card.body != null ) {
			bodyText = card.body;
		}

		// Handle The Instagram Handle
		final String handle = instagramHandle;
		final SpannableStringBuilder sb1 = new SpannableStringBuilder( context, handle );
		// The span covers the whole handle. An empty updateDrawState keeps the styled colour
		// instead of the default link colour and underline.
		sb1.setSpan( new ClickableSpan() {
			@Override
			public void onClick( View view ) {
				final Uri uri = Uri.parse( "https://instagram.com/" + handle );
				openInstagram( uri, context );
			}

			@Override
			public void updateDrawState( TextPaint ds ) {
				// We don't want links to be in a different color
			}
		}, 0, handle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
		// This runs before the padding is appended, so 0..handle.length() spans all of sb1 and the
		// all-caps branch in applyStyle can apply.
		applyStyle( context, sb1, R.style.cards_instagram_handle, 0, handle.length() );

		sb1.appendPaddingDp( 8 );

		final SpannableStringBuilder sb = new SpannableStringBuilder( context, bodyText );
		// A tag is '#' followed by letters, digits, '_' or '-'. In "Sunset #beach_day!" the match
		// covers indices 7 to 17, tag becomes "beach_day", and the '!' ends the match.
		final Pattern tagPattern = Pattern.compile( "#([A-Za-z0-9_-]+)" );
		final Matcher matcher = tagPattern.matcher( bodyText );
		while( matcher.find() ) {
			final int start = matcher.start();
			final int end = matcher.end();
			final String tag = matcher.group().substring( 1 );

			applyStyle( context, sb, R.style.cards_instagram_tags, start, end );
			// The underline is added explicitly because the span's updateDrawState draws nothing.
			sb.underline( start, end );
			sb.setSpan( new ClickableSpan() {
				@Override
				public void onClick( View view ) {
					final Uri uri = Uri.parse( "https://instagram.com/explore/tags/" + tag );
					openInstagram( uri, context );
				}

				@Override
				public void updateDrawState( TextPaint ds ) {
					// We don't want links to be in a different color
				}
			}, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
		}

		sb1.append( sb );

		// LinkMovementMethod is what lets taps reach the ClickableSpans in the text.
		txtBody.setMovementMethod( new LinkMovementMethod() );
		txtBody.setText( sb1.build() );

		if( !TextUtils.isEmpty( card.card_image ) ) {
			imgImageBody.setAspectRatio( card.instagram_aspectratio );
			imgImageBody.setVisibility( View.VISIBLE );
			Picasso.with( context ).load( card.card_image ).into( imgImageBody );
			if( TextUtils.equals( "video", card.instagram_type ) && !TextUtils.isEmpty( card.instagram_video_uri ) ) {
				imgPlay.setVisibility( View.VISIBLE );
				imgImageBody.setOnClickListener( new View.OnClickListener() {
					@Override
					public void onClick( View v ) {
						Intent intent = new Intent( Intent.ACTION_VIEW );
						intent.setDataAndType( Uri.parse( card.instagram_video_uri ), "video/*" );
						try {
							v.getContext().startActivity( intent );
						}
						catch( ActivityNotFoundException ignore ) {
						}
					}
				} );
			}
			else {
				imgPlay.setVisibility( View.GONE );
				imgImageBody.setOnClickListener( new View.OnClickListener() {
					@Override
					public void onClick( View v ) {
						final Uri uri = Uri.parse( "https://instagram.com/p/" + card.instagram_code );
						openInstagram( uri, context );
					}
				} );
			}
		}
		else {
			imgImageBody.setVisibility( View.GONE );
		}
	}

	/**
	 * setPackage targets the Instagram app. If it is not installed, ActivityNotFoundException is
	 * thrown and the same URI is retried without a package so any handler, such as a browser, can
	 * take it; the retry has no catch.
	 */
	private void openInstagram( Uri uri, Context context ) {
		final Intent intent = new Intent( Intent.ACTION_VIEW, uri );
		intent.setPackage( "com.instagram.android" );
		try {
			context.startActivity( intent );
		}
		catch( ActivityNotFoundException e ) {
			context.startActivity( new Intent( Intent.ACTION_VIEW, uri ) );
		}
	}

	private void applyStyle( @NonNull Context context, @NonNull SpannableStringBuilder cs, @StyleRes int style, int start, int end ) {
		final String typeface = StyleUtil.getStringFromStyle( context, style, R.attr.typeface );
		// Text size defaults to 12dp converted to pixels and colour defaults to white. All caps
		// counts only when the attribute reads -1.
		final float textSize = StyleUtil.getDimenFromStyle( context, style, android.R.attr.textSize, (int) ScreenUtils.dp2px( context, 12 ) );
		final int textColor = StyleUtil.getColorFromStyle( context, style, android.R.attr.textColor, Color.WHITE );
		final boolean textAllCaps = StyleUtil.getIntFromStyle( context, style, android.R.attr.textAllCaps, 0 ) == - 1;

		cs.textSize( TypedValue.COMPLEX_UNIT_PX, textSize, start, end );
		cs.color( textColor, start, end );
		// toUpperCase takes no range, so it runs only when the styled range starts at 0 and
		// reaches the end of the builder (end of -1 or the full length).
		if( textAllCaps && start == 0 && (end == - 1 || end == cs.build().length()) ) {
			cs.toUpperCase();
		}
		if( typeface != null ) {
			cs.setTypeface( typeface, start, end );
		}
	}

	/**
	 * Shows the time since start_date in the largest whole unit. A delta of 5,400,000 ms (90
	 * minutes) gives 0 days and then 1 hour, so "1" plus the hour suffix. A start_date in the
	 * future gives a negative delta that fails every unit check and is clamped to 0 seconds. A
	 * parse failure leaves txtTime unchanged.
	 */
	private void setTimestamp( @NonNull Card card ) {
		try {
			Calendar calendar = ISO8601Date.ISO8601.toCalendar( card.start_date );

			long delta = Calendar.getInstance().getTimeInMillis() - calendar.getTimeInMillis();
			long n;
			if( ( n = delta / DateUtils.DAY_IN_MILLIS ) > 0 ) {
				txtTime.setText( n + itemView.getContext().getString( R.string.general_units_time_d ) );
			}
			else if( ( n = delta / DateUtils.HOUR_IN_MILLIS ) > 0 ) {
				txtTime.setText( n + itemView.getContext().getString( R.string.general_units_time_h ) );
			}
			else if( ( n = delta / DateUtils.MINUTE_IN_MILLIS ) > 0 ) {
				txtTime.setText( n + itemView.getContext().getString( R.string.general_units_time_m ) );
			}
			else {
				n = Math.max( 0, delta / DateUtils.SECOND_IN_MILLIS );
				txtTime.setText( n + itemView.getContext().getString( R.string.general_units_time_s ) );
			}

		}
		catch( Exception ignore ) {
		}
	}

	@Override
	public void onClick( View v ) {
		// Uses the card stored by the latest onBind.
		trackOnClick();
		openUri( v.getContext(), mCard );
	}

	@Override
	protected boolean supportsOpeningInWebview( @Nullable String link ) {
		return false;
	}
}
