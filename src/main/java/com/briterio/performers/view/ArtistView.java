/*
 * Renders one artist row with a title, optional stage name, day, separator dot, timing line, a
 * Picasso-loaded image and a favorite button. After inflation, injectViews finds the child views
 * and saves their default text colours. It also hides the day or the favorite button depending on
 * the hosting context's class name. bind reads either a bare artist or a performance, looks up the
 * performance's edition day, and fills the children. The image URL needs the measured width, so if
 * bind runs before onSizeChanged, only the placeholder is shown and onSizeChanged loads the real
 * image later.
 */
package com.briterio.performers.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import co.selrania.android.application.util.ScreenUtils;
import co.selrania.android.collections.bindable.view.IBindableView;
import co.selrania.android.orm.type.ISO8601Date;

import com.briterio.base.model.provider.DataProviders;
import com.briterio.base.view.CoreActivity;
import com.briterio.edition.model.database.entity.EditionDate;
import com.briterio.edition.model.provider.EditionDataProvider;
import com.briterio.performers.R;
import com.briterio.performers.model.database.entity.Artist;
import com.briterio.performers.model.database.entity.Performance;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class ArtistView extends FrameLayout implements IBindableView<ArtistViewData> {

	/**
	 * Removed from its parent and set to null when a bare artist is bound, so every later bind on
	 * this view skips the favorite steps.
	 */
	private FavoriteButton btnFavorite;
	private ImageView imgArtist;
	private TextView txtTitle;

	private TextView txtStage;
	private TextView txtSeparator;
	private TextView txtDay;
	private TextView txtInfo;
	/** The layout's text colours, put back for a row without a stage colour. */
	private ColorStateList mStageColors, mSeparatorColors, mDayColors, mInfoColors;

	/**
	 * Artist from the last successful bind; onSizeChanged reads it to load the image late.
	 */
	private Artist mArtist;
	/**
	 * Formats a performance start as short weekday, day and month for txtDay, in the locale
	 * current when the view is built.
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("EEE, d MMM", Locale.getDefault());
	private SimpleDateFormat mDayOfWeekFormat = new SimpleDateFormat("EEE", Locale.getDefault());
	/**
	 * True once an image request has been made for the current artist; bind resets it, and
	 * onSizeChanged loads only while it is false.
	 */
	private boolean mImageLoaded = false;
	/**
	 * Width passed to the image URL lookup; -1 until the first size change, which bind reads as no
	 * size yet.
	 */
	private int mWidthWithMargin = -1;
	private int mWidth = -1;
	private int mHeight = -1;
	/**
	 * Cleared in injectViews for a host whose class name contains "lineup"; bind then keeps the
	 * day hidden.
	 */
	private boolean mViewHasDay = true;
	/**
	 * Cleared in injectViews for a host whose class name contains "ArtistDetail"; bind then keeps
	 * the button hidden.
	 */
	private boolean mViewHasFavorite = true;

	/**
	 * Chooses the image width from the view size; this version returns the width unchanged, and
	 * onSizeChanged calls it on every resize.
	 */
	protected int getImageSize(int width, int height) {
		return width;
	}
	
	public ArtistView(@NonNull Context context) {
		super(context);
		init(context, null);
	}

	public ArtistView(@NonNull Context context, @NonNull AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	/**
	 * Makes the whole row clickable; attrs is not read.
	 */
	private void init(@NonNull Context context, @Nullable AttributeSet attrs) {
		setClickable(true);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// Children exist only once inflation has finished, so they are looked up here rather than
		// in the constructor.
		injectViews();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// keep size for image
		mWidth = getImageSize(w, h);
		// Adds the pixel value ScreenUtils.dp2px returns for 20 to the image width, e.g. 300 + 40
		// = 340 when it returns 40.
		mWidthWithMargin = (int) (mWidth + ScreenUtils.dp2px(getContext(), 20));

		// if artist is already bind, but we didn't loaded the image because 'mWidth' was -1
		if(mArtist != null && (!mImageLoaded)){
			mWidthWithMargin = (int) (mWidth + ScreenUtils.dp2px(getContext(), 20));
			String imageUrl = null;
			if( mArtist.lineup_image != null ) {
				imageUrl = mArtist.lineup_image.getUrl(mWidthWithMargin);
			}
			if(imageUrl == null) {
				Picasso.with(getContext()).load(R.drawable.img_thumbs_artist_huge).into(imgArtist);
			} else {
				// Cancels any earlier request on imgArtist so a late result cannot replace the new
				// image.
				Picasso.with(getContext()).cancelRequest(imgArtist);
				Picasso.with(getContext()).load(imageUrl).placeholder(R.drawable.img_thumbs_artist_huge).error(R.drawable.img_thumbs_artist_huge).into(imgArtist);
			}
			mImageLoaded = true;
		}
	}

	@Nullable
	public ImageView getArtistImageView(){
		return imgArtist;
	}

	/**
	 * Any child may be absent from a given layout, so later uses check for null, except txtTitle
	 * in bind, which every layout must provide.
	 */
	private void injectViews() {
		btnFavorite = ButterKnife.findById(this, R.id.btn_favorite);
		//noinspection ResourceType
		if(btnFavorite != null && Build.VERSION.SDK_INT >= 21) btnFavorite.setTransitionName("favoritebutton");
		imgArtist = ButterKnife.findById(this, R.id.img_artist);
		txtTitle = ButterKnife.findById(this, R.id.txt_title);
		txtStage = ButterKnife.findById(this, R.id.txt_stage);
		txtSeparator = ButterKnife.findById(this, R.id.txt_separator);
		txtDay = ButterKnife.findById(this, R.id.txt_day);
		txtInfo = ButterKnife.findById(this, R.id.txt_info);
		// Saved before bind can overwrite them with a stage colour.
		if (txtStage != null) mStageColors = txtStage.getTextColors();
		if (txtSeparator != null) mSeparatorColors = txtSeparator.getTextColors();
		if (txtDay != null) mDayColors = txtDay.getTextColors();
		if (txtInfo != null) mInfoColors = txtInfo.getTextColors();
		
		// A wrapper that is not an Activity is unwrapped one level and its base context's class
		// name is tested; Activities, which are also wrappers, and other contexts are tested
		// directly.
		if (getContext() instanceof ContextWrapper && !(getContext() instanceof Activity)) {
			ContextWrapper wrapper = (ContextWrapper) getContext();
			Context locContext = wrapper.getBaseContext();
			// A lineup host shows no day and keeps the title on one line.
			if(locContext.getClass().getName().contains("lineup") ) {
				mViewHasDay = false;
				if (txtDay != null) {
					txtDay.setVisibility(View.GONE);
				}
				if (txtTitle != null) {
					txtTitle.setSingleLine(true);
				}
			}
			if(locContext.getClass().getName().contains("ArtistDetail") ) {
				mViewHasFavorite = false;
				if (btnFavorite != null) {
					btnFavorite.setVisibility(View.GONE);
				}
			}
		} else {
			
			if(getContext().getClass().getName().contains("lineup") ) {
				mViewHasDay = false;
				if (txtDay != null) {
					txtDay.setVisibility(View.GONE);
				}
				if (txtTitle != null) {
					txtTitle.setSingleLine(true);
				}
			}
			if(getContext().getClass().getName().contains("ArtistDetail")) {
				mViewHasFavorite = false;
				if (btnFavorite != null) {
					btnFavorite.setVisibility(View.GONE);
				}
			}
		}
		
		
	}

	@Override
	public void bind(@NonNull ArtistViewData data) {
		Performance performance;
		EditionDate editionDate = null;

		if (data instanceof ArtistViewArtistData) {
			mArtist = ((ArtistViewArtistData) data).getArtist();
			if(btnFavorite != null) {
				((ViewGroup) btnFavorite.getParent()).removeView(btnFavorite);
				btnFavorite = null;
			}
			performance = null;

			// check integrity
			if (mArtist == null)
				return;

		} else if (data instanceof ArtistViewPerformanceData) {
			performance = ((ArtistViewPerformanceData) data).getPerformance();

			// check integrity
			if (performance.artist == null) {
				return;
			}

			mArtist = performance.artist.get();
			if (mArtist == null)
				return;
		} else {
			// unknown data type
			return;
		}

		// get data from edition data provider
		if (performance != null) {
			// A null edition date suppresses both the timing text and the day below.
			editionDate = DataProviders.from(getContext()).get(EditionDataProvider.class).findEditionDate(performance.edition_day_id);
		}

		// attemps image url before setting up for appearance
		String imageUrl = null;
		// Reset so onSizeChanged can load this artist's image if no URL is requested below.
		mImageLoaded = false;

		// data for view
		String title = null;
		String info = "";
		String stageName = null;
		String stageTime = null;
		// -1 means no stage colour; the texts then get the saved layout colours back.
		int stageColor = -1;
		String date = null;

		// read title, the performance name wins over the artist name
		if (performance != null && !TextUtils.isEmpty(performance.name)) {
			title = performance.name.trim();
		} else {
			title = mArtist != null ? (mArtist.name != null ? mArtist.name.trim() : "") : null;
		}

		if (performance != null) {

			// read stage info
			if (performance.stage != null) {
				if (performance.stage.get() != null) {
					stageName = performance.stage.get().name;

					if (!TextUtils.isEmpty(performance.stage.get().color)) {
						stageColor = Color.parseColor(performance.stage.get().color);
					} else {
						// A stage without a colour string uses the brand colour.
						stageColor = ContextCompat.getColor(getContext(), R.color.main_brand_color);
					}
				}
			}

			// check for timing text
			if (!TextUtils.equals(performance.start_time, performance.end_time) && editionDate != null) {
				stageTime = performance.getFormattedTimingInfo(getContext(), editionDate.time_zone);
			}
			
			// check for date
			if (editionDate != null && performance.start_time != null) {
				try {
					Calendar cal = ISO8601Date.ISO8601.toCalendar(performance.start_time);
					date = mDateFormat.format(cal.getTime());
				} catch (ParseException e) {
					e.printStackTrace();
					date = editionDate.name;
				}
			}
		}

		// calc: width/height for image
		if (mWidthWithMargin != -1) {
			
			if (mArtist != null) {
				if (mArtist.lineup_image != null) {
					imageUrl = mArtist.lineup_image.getUrl(mWidthWithMargin);
				}
			}
		}

		
		// setup fragment
		if (getContext() instanceof CoreActivity) {
			CoreActivity parent = (CoreActivity) getContext();

			Fragment fragment = parent.getSupportFragmentManager().findFragmentById(R.id.content);
			if (fragment != null) {
				String fragmentName = fragment.getClass().getName();

				if (btnFavorite != null) {
					if (performance != null) {
						if(fragmentName.contains("lineup")) {
							btnFavorite.setTrackingInfo(mArtist.name, "lineup");
						}
						if(fragmentName.contains("ProfileFragment")) {
							btnFavorite.setTrackingInfo(mArtist.name, "profile");
						}
						if(fragmentName.contains("calendar")) {
							btnFavorite.setTrackingInfo(mArtist.name, "calendar");
						}
						
						
						if (mViewHasFavorite) {
							btnFavorite.setVisibility(View.VISIBLE);
							btnFavorite.bind(performance);
							
						} else {
							btnFavorite.setVisibility(View.GONE);
						}
					} else {
						btnFavorite.setVisibility(View.GONE);
					}

				}
			} else {
				if (btnFavorite != null) {
					btnFavorite.setVisibility(View.GONE);
				}
			}
		} else {
			if (btnFavorite != null) {
				btnFavorite.setVisibility(View.GONE);
			}
		}

		// title
		txtTitle.setText(title);

		// stage
		if (txtStage != null) {
			if (!TextUtils.isEmpty(stageName)) {
				txtStage.setSingleLine(true);
				txtStage.setText(stageName);
				txtStage.setVisibility(View.VISIBLE);
			} else {
				txtStage.setVisibility(View.GONE);
			}
		}

		// day
		if (txtDay != null) {
			if (!TextUtils.isEmpty(date) && mViewHasDay) {
				txtDay.setVisibility(View.VISIBLE);
				txtDay.setText(date);
			} else {
				txtDay.setVisibility(View.GONE);
			}
		}

		// separator dot
		if (txtSeparator != null) {
			// The dot appears only with a stage name plus a timing text or a visible day, e.g.
			// stage and day but no time shows it, while no stage hides it.
			txtSeparator.setVisibility(!TextUtils.isEmpty(stageName) && (!TextUtils.isEmpty(stageTime) || (!TextUtils.isEmpty(date) && mViewHasDay)) ? View.VISIBLE : View.GONE);
		}

		// override, if info available / or view has no days / stages
		boolean viewHasSmallItems = txtDay != null  || txtSeparator != null || txtStage != null ;
		if (txtInfo != null) {
			if (!TextUtils.isEmpty(stageTime)) {
				// For stage Main, day D and time T, info becomes Main, the stage-time separator
				// string, D, a space, T and a trailing space.
				if (!viewHasSmallItems) {
					info = "";
					if (!TextUtils.isEmpty(stageName)) {
						info += stageName;
					}
					if (!TextUtils.isEmpty(stageName))
						info += getContext().getString(R.string.general_separator_stage_time);
					if (!TextUtils.isEmpty(date) && mViewHasDay) info += date + " ";
					info += stageTime + " ";
				} else {
					info = stageTime;
				}

				txtInfo.setText(info);
				txtInfo.setVisibility(View.VISIBLE);
			} else {
				txtInfo.setVisibility(View.GONE);
			}
		}


		// load image
		if (mWidth == -1 || imageUrl == null) {
			Picasso.with(getContext()).load(R.drawable.img_thumbs_artist_huge).into(imgArtist);
		} else {
			Picasso.with(getContext()).load(imageUrl).placeholder(R.drawable.img_thumbs_artist_huge).error(R.drawable.img_thumbs_artist_huge).into(imgArtist);
			// Stops the next size change from requesting the image again.
			mImageLoaded = true;
		}

		// if stage color
		if (stageColor != -1) {
			if (txtStage != null) {
				txtStage.setTextColor(stageColor);
			}

			if (txtSeparator != null) {
				txtSeparator.setTextColor(stageColor);
			}

			if (txtInfo != null) {
				txtInfo.setTextColor(stageColor);
			}

			if (txtDay != null) {
				txtDay.setTextColor(stageColor);
			}
		} else {
			if (txtStage != null) txtStage.setTextColor(mStageColors);
			if (txtSeparator != null) txtSeparator.setTextColor(mSeparatorColors);
			if (txtInfo != null) txtInfo.setTextColor(mInfoColors);
			if (txtDay != null) txtDay.setTextColor(mDayColors);
		}
	}

	public FavoriteButton getFavoriteBtn() {
		return btnFavorite;
	}

	public TextView getTxtTitle() {
		return txtTitle;
	}
}
