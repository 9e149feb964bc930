/*
 * Turns server card definitions, or a bare artist id, into Card entities for the card feed,
 * returning null whenever a card must not be shown or stored. Both public entry paths first fill
 * the shared fields (priority, swipe behaviour, server id, colours), then hand the card to
 * applyTypeSpecificFields. That method maps the server type name to a Card type constant, checks
 * the matching feature toggle in the CardsConfig, and fills type-specific text, images and links
 * from the artist, favourites and edition data providers. The config passed to the constructor is
 * the only instance state, and every type check reads it. Colour strings pass through
 * getAsValidColor, so only values Color.parseColor accepts are kept.
 */
package com.briterio.cards.model.provider;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import co.selrania.android.application.util.ScreenUtils;
import co.selrania.android.serviceprovider.core.ServiceProvider;
import co.selrania.android.serviceprovider.core.logging.LoggingService;

import com.briterio.base.CoreApp;
import com.briterio.base.IModule;
import com.briterio.base.R;
import com.briterio.base.model.database.DatabaseStorage;
import com.briterio.base.model.preferences.UserPreferences;
import com.briterio.base.model.provider.DataProviders;
import com.briterio.base.util.UriBuilder;
import com.briterio.base.util.VersionComparator;
import com.briterio.cards.model.database.entity.Card;
import com.briterio.cards.model.database.entity.ServerCard;
import com.briterio.cards.model.database.entity.ServerCardType;
import com.briterio.cards.model.database.repository.CardRepository;
import com.briterio.core.CardsConfig;
import com.briterio.edition.model.database.entity.Edition;
import com.briterio.edition.model.database.entity.EditionDate;
import com.briterio.edition.model.database.entity.ItemLink;
import com.briterio.edition.model.provider.EditionDataProvider;
import com.briterio.performers.model.database.entity.Artist;
import com.briterio.performers.model.database.entity.Performance;
import com.briterio.performers.model.database.entity.Stage;
import com.briterio.performers.model.provider.ArtistDataProvider;
import com.briterio.performers.model.provider.FavoritesDataProvider;
import com.squareup.picasso.Picasso;

public class CardFactory
{
	/**
	 * Feature keys looked up in the config's feature map; each type branch below checks exactly
	 * one of them before building its card.
	 */
	private static final String COUNTDOWN = "cards_Countdown";
	private static final String ARTISTUPDATE = "cards_ArtistUpdate";
	private static final String ARTISTRECOMMENDATION = "cards_ArtistRecommendation";
	private static final String INSTAGRAM = "cards_InstagramPost";
	private static final String NEWS = "cards_NewsPost";
	private static final String PRACTICAL = "cards_Practical";
	private static final String FAVREMINDER = "cards_FavReminder";
	private static final String WARNING = "cards_Warning";
	private static final String INFO = "cards_Info";
	private static final String SOCIALLINK = "cards_SocialLink";
	private static final String PROMO = "cards_Promo";
	private static final String SOCIAL_LOGIN = "cards_SocialLogin";
	private static final String GOODBYE = "cards_Goodbye";
	private static final String PARTNER = "cards_Partner";

	private CardsConfig mConfig;

	public CardFactory(@NonNull CardsConfig config)
	{
		mConfig = config;
	}

	/**
	 * A key absent from the feature map counts as enabled, so an empty map turns every card type
	 * on; only an explicit false entry switches a type off.
	 */
	private boolean isEnabled(@NonNull String featureName)
	{
		return mConfig.features.containsKey(featureName)
			   ? mConfig.features.get(featureName)
			   : true;
	}

	/**
	 * Convenience overload for artist-based cards with no related title; it passes null through to
	 * the full artist-id overload.
	 */
	@Nullable
	public Card from(@NonNull Context context, @NonNull Edition.State editionState, @NonNull String artistId, @Nullable ServerCardType
		serverCardType, @NonNull String tag)
	{
		return from(context, editionState, artistId, null, serverCardType, tag);
	}

	/**
	 * Builds an artist-based card that has no ServerCard behind it. The artist id must be a
	 * base-10 number, or Long.parseLong throws. The server id becomes "a_" plus the id (artist
	 * "42" gives "a_42"), which sets it apart from the plain numeric ids the ServerCard overload
	 * stores.
	 */
	@Nullable
	public Card from(@NonNull Context context, @NonNull Edition.State editionState, @NonNull String artistId, @Nullable
		String related_title, @Nullable ServerCardType serverCardType, @NonNull String tag)
	{
		Card result = new Card();

		if (serverCardType == null)
		{
			return null;
		}

		result.tag = tag;
		result.priority = getPriority(editionState, serverCardType, null);
		result.artist_id = Long.parseLong(artistId, 10);
		result.serverId = "a_" + artistId;

		if (!TextUtils.isEmpty(related_title))
		{
			result.related_title = related_title;
		}

		// A type value of 0 means unset and defaults to swipeable. A value of 1 gives true, and
		// any other value, such as 2, gives false.
		if (serverCardType.is_swipeable != 0)
		{
			result.swipeable = serverCardType.is_swipeable == 1;
		}
		else
		{
			result.swipeable = true;
		}

		// Looks up an already stored card with the same server id and carries its hiddenByUser
		// flag over. Without this, rebuilding the card would show it again after the user
		// dismissed it.
		Card existing = ((CardRepository) DatabaseStorage.get(context).getRepository(Card.class)).findByServerId(result.serverId);
		if (existing != null)
		{
			result.hiddenByUser = existing.hiddenByUser;
		}

		// No ServerCard is passed here. ArtistUpdate types therefore always come back null on this
		// path, Instagram cards fall back to aspect ratio 1, and News cards get no external link.
		return applyTypeSpecificFields(context, result, null, serverCardType);
	}

	/**
	 * Fills a card from a ServerCard. When target is an existing card, its fields are overwritten
	 * in place; otherwise a fresh Card is created. The null, active, platform and version checks
	 * all run before target is touched.
	 */
	@Nullable
	public Card from(@NonNull Context context, @NonNull Edition.State editionState, @NonNull ServerCard serverCard, @Nullable ServerCardType
		serverCardType,
					 @Nullable Card target)
	{
		if (target == null)
		{
			target = new Card();
		}

		if (serverCardType == null)
		{
			ServiceProvider.get(LoggingService.class).log("Card", "Skipping because serverCardType == null");
			return null;
		}

		if (!serverCard.isActive() || !serverCard.android_enabled)
		{
			ServiceProvider.get(LoggingService.class).log("Card", "Skipping because !isActive() " + serverCard.isActive() + " or !android_enabled: " +
																  serverCard.android_enabled);

			return null;
		}

		// check if the min/max version matches
		String version = "";

		// If the package info lookup throws, the version string keeps its initial value and the
		// version checks below still run with it.
		try
		{
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		}
		catch (Exception x)
		{
		}

		// A null minimum or maximum is not checked. For the maximum, the arguments are swapped, so
		// the running version goes first and the bound second.
		if (serverCard.android_min_version != null && !VersionComparator.isRequirementMet(serverCard.android_min_version, version) ||
			serverCard.android_max_version != null && !VersionComparator.isRequirementMet(version, serverCard.android_max_version))
		{
			ServiceProvider.get(LoggingService.class).log("Card", "Skipping because the min/max version doesn't match");
			return null;
		}

		// A positive priority on the server card wins; otherwise the type's priority for the
		// current edition state is used.
		target.priority = getPriority(editionState, serverCardType, serverCard);

		target.start_date = serverCard.start_date;
		target.end_date = serverCard.end_date;
		target.android_enabled = serverCard.android_enabled;
		target.android_max_version = serverCard.android_max_version;
		target.android_min_version = serverCard.android_min_version;
		target.serverId = String.valueOf(serverCard.id);
		target.title = serverCard.title;
		target.body = serverCard.body;
		target.practical_id = serverCard.practical_id;
		target.artist_id = serverCard.artist_id;

		// The server link is taken only when it resolves to an action type. Otherwise a reused
		// target keeps whatever link it already had.
		if (serverCard.link != null && serverCard.link.getActionType() != null)
		{
			target.link = serverCard.link;
		}

		target.avatar = serverCard.avatar;
		target.social_link_name = serverCard.social_link_name;
		// Colour sources: background comes from bg_color, the title colour from title_font_color,
		// and the body colour from font_color. Any value that fails validation is stored as null.
		target.bg_color = getAsValidColor(serverCard.bg_color);
		target.font_color = getAsValidColor(serverCard.title_font_color);
		target.body_color = getAsValidColor(serverCard.font_color);
		target.card_image = serverCard.card_image;
		target.card_background_image = serverCard.card_background_image;
		target.card_image_alignment = serverCard.card_image_alignment;
		target.tag = serverCard.tag;
		target.action_tag = serverCard.action_tag;
		target.info_state = serverCard.info_state;
		target.card_detail_image = serverCard.card_detail_image;
		target.instagram_code = serverCard.instagram_code;
		target.instagram_id = serverCard.instagram_id;
		target.instagram_likes = serverCard.instagram_likes;
		target.instagram_type = serverCard.instagram_type;
		target.instagram_video_uri = serverCard.instagram_video_uri;
		// Valid styling_* colours take precedence over the colours set above; missing or
		// malformed ones leave those validated values in place.
		target.bg_color = firstValidColor(serverCard.styling_bg_color, target.bg_color);
		// Same precedence as the background line above: a valid styling colour replaces the value
		// validated just before, and an invalid one leaves it.
		target.font_color = firstValidColor(serverCard.styling_title_color, target.font_color);
		target.body_color = firstValidColor(serverCard.styling_body_color, target.body_color);
		target.card_type_server_type_id = serverCardType.id;

		// The card's own SWIPEABLE_NO wins first. Next, a type value of 2 disables swiping, and
		// every other combination is swipeable. This differs from the artist-id overload: a type
		// value of 3 gives true here but false there.
		if (serverCard.is_swipeable == ServerCard.SWIPEABLE_NO)
		{
			target.swipeable = false;
		}
		else if (serverCardType.is_swipeable == 2)
		{
			target.swipeable = false;
		}
		else
		{
			target.swipeable = true;
		}

		return applyTypeSpecificFields(context, target, serverCard, serverCardType);
	}


	/**
	 * Returns null if (part of it failed) and card should not be persisted.
	 */
	private Card applyTypeSpecificFields(@NonNull Context context, @NonNull Card target, @Nullable ServerCard serverCard, @NonNull
	ServerCardType serverCardType)
	{
		// Each branch compares the type name exactly and checks its feature toggle. A disabled
		// toggle logs the same message as an unknown type name. Every branch except Connect falls
		// through to the shared return at the end.
		if ("Info".equals(serverCardType.card_type_name))
		{
			if (!isEnabled(INFO))
			{
				ServiceProvider.get(LoggingService.class).log("Card", "Skipping because no type could be matched");
				return null;
			}

			target.card_type = Card.TYPE_INFO;
		}
		else if ("InstagramPost".equals(serverCardType.card_type_name))
		{
			if (!isEnabled(INSTAGRAM))
			{
				ServiceProvider.get(LoggingService.class).log("Card", "Skipping because no type could be matched");
				return null;
			}

			target.card_type = Card.TYPE_INSTAGRAM;

			// An aspect ratio of 0 is treated as missing and replaced by 1. A missing ServerCard
			// gives the same result.
			if (serverCard != null && serverCard.instagram_aspectratio != 0)
			{
				target.instagram_aspectratio = serverCard.instagram_aspectratio;
			}
			else
			{
				target.instagram_aspectratio = 1;
			}
		}
		else if ("NewsPost".equals(serverCardType.card_type_name))
		{
			if (!isEnabled(NEWS))
			{
				ServiceProvider.get(LoggingService.class).log("Card", "Skipping because no type could be matched");
				return null;
			}

			target.card_type = Card.TYPE_NEWS;

			if (serverCard != null && !TextUtils.isEmpty(serverCard.news_feed_external_url))
			{
				// A non-empty external news URL replaces any link copied from the server card with
				// a plain "link" item.
				target.link = new ItemLink("link", serverCard.news_feed_external_url, null, null, null, null);
			}
		}
		else if ("Social".equals(serverCardType.card_type_name))
		{
			if (!isEnabled(SOCIALLINK))
			{
				ServiceProvider.get(LoggingService.class).log("Card", "Skipping because no type could be matched");
				return null;
			}

			target.card_type = Card.TYPE_SOCIALLINK;
		}
		else if ("Warning".equals(serverCardType.card_type_name))
		{
			if (!isEnabled(WARNING))
			{
				ServiceProvider.get(LoggingService.class).log("Card", "Skipping because no type could be matched");
				return null;
			}

			target.card_type = Card.TYPE_WARNING;
		}
		else if ("Promo".equals(serverCardType.card_type_name))
		{
			if (!isEnabled(PROMO))
			{
				ServiceProvider.get(LoggingService.class).log("Card", "Skipping because no type could be matched");
				return null;
			}

			target.card_type = Card.TYPE_PROMO;

			// Prefetch image
			if (target.card_detail_image != null)
			{
				// The image URL is picked for the full screen width. Picasso's fetch() only warms
				// its cache, so the image is ready when the promo is opened.
				String image = target.card_detail_image.getUrl(ScreenUtils.getWidthPx(context));
				if (image != null)
				{
					Picasso.with(context).load(image).fetch();
				}
			}
		}
		else if ("FavReminder".equals(serverCardType.card_type_name))
		{
			if (!isEnabled(FAVREMINDER))
			{
				ServiceProvider.get(LoggingService.class).log("Card", "Skipping because no type could be matched");
				return null;
			}

			target.card_type = Card.TYPE_FAVREMINDER;

			// Only show this card if:
			// - the user has less favorites than X
			// - the user has less favorites than there are artists

			int favoritesCount = DataProviders.from(context).get(FavoritesDataProvider.class).getFavorites().size();
			int artistCount = DataProviders.from(context).get(ArtistDataProvider.class).getAll().size();
			// Example: 8 or more favourites always skips the card. 3 favourites with 3 artists
			// also skips it, while 3 favourites with 10 artists keeps it.
			if (favoritesCount >= 8 || favoritesCount >= artistCount)
			{
				// The user already has enough favorites
				ServiceProvider.get(LoggingService.class).log("Card", "Skipping because the user has already enough favorites");
				return null;
			}
		}
		else if ("Countdown".equals(serverCardType.card_type_name))
		{
			if (!isEnabled(COUNTDOWN))
			{
				ServiceProvider.get(LoggingService.class).log("Card", "Skipping because no type could be matched");
				return null;
			}

			target.card_type = Card.TYPE_COUNTDOWN;
		}
		else if ("Goodbye".equals(serverCardType.card_type_name))
		{
			if (!isEnabled(GOODBYE))
			{
				ServiceProvider.get(LoggingService.class).log("Card", "Skipping because no type could be matched");
				return null;
			}

			target.card_type = Card.TYPE_GOODBYE;
		}
		else if ("Practical".equals(serverCardType.card_type_name))
		{
			if (!isEnabled(PRACTICAL))
			{
				ServiceProvider.get(LoggingService.class).log("Card", "Skipping because no type could be matched");
				return null;
			}

			target.card_type = Card.TYPE_PRACTICAL;
		}
		else if ("ArtistUpdate".equals(serverCardType.card_type_name))
		{
			if (!isEnabled(ARTISTUPDATE))
			{
				ServiceProvider.get(LoggingService.class).log("Card", "Skipping because no type could be matched");
				return null;
			}

			target.card_type = Card.TYPE_ARTISTUPDATE;

			// card_type is already set at this point, but the card is discarded. This is the case
			// for every artist-id call, because those calls never supply a ServerCard.
			if (serverCard == null)
			{
				ServiceProvider.get(LoggingService.class).log("Card", "Skipping because ArtistUpdate, serverCard == null");
				return null;
			}

			// copy some aspects
			target.tag = serverCard.tag;
			// The tag is copied again from the server card. replace_artist_id names the artist
			// whose details fill the related_* fields below.
			target.related_artist_id = serverCard.replace_artist_id;

			ArtistDataProvider artistDataProvider = DataProviders.from(context).get(ArtistDataProvider.class);
			Artist artist = artistDataProvider.find(String.valueOf(target.artist_id));

			// Set the replaced artist
			Artist replaceArtist = artistDataProvider.find(String.valueOf(target.related_artist_id));
			// The replaced artist is handled first. When it has a performance with a stage, the
			// link to the main artist is set here with tracking "replaced card". The later branch
			// sets a link only if none exists yet, so this one wins.
			if (replaceArtist != null)
			{
				target.related_title = replaceArtist.name;

				// card image
				if (replaceArtist.lineup_image != null && replaceArtist.lineup_image.size() != 0)
				{
					target.related_card_image = replaceArtist.lineup_image.getUrl(context, 96);
				}

				// card subtitles
				if (replaceArtist.performances != null && replaceArtist.performances.size() != 0)
				{
					Performance performance = replaceArtist.performances.get(0);
					if (performance != null && performance.stage != null)
					{
						Stage stage = performance.stage.get();
						String stageName = stage != null ? stage.name : null;

						EditionDataProvider editionDataProvider = DataProviders.from(context).get(EditionDataProvider.class);
						String timing = null;
						EditionDate editionDate = editionDataProvider.findEditionDate(performance.edition_day_id);
						if (editionDate != null)
						{
							timing = editionDate.name;

							// The start time is appended only when start and end differ. Equal
							// times, for example both null, leave just the day name.
							if (!TextUtils.equals(performance.start_time, performance.end_time))
							{
								timing += " " + performance.getFormattedStartTimingInfo(context, editionDate.time_zone);
							}
						}

						// Example: stage "Main" with timing "Saturday 20:00" gives "Main
						// <separator> Saturday 20:00". A stage alone gives just "Main". With no
						// stage, the timing is used, which may be null.
						if (!TextUtils.isEmpty(timing) && !TextUtils.isEmpty(stageName))
						{
							target.related_subtitle = stageName + " " + context.getString(R.string.general_separator_stage_time) + " " + timing;
						}
						else if (!TextUtils.isEmpty(stageName))
						{
							target.related_subtitle = stageName;
						}
						else
						{
							target.related_subtitle = timing;
						}

						if (artist != null)
						{
							target.link = new ItemLink("internal_link", null, CoreApp.from(context).getUriBuilder()
																				  .setPath("artists/" + artist.id)
																				  .setParam("tracking", "replaced card")
																				  .build()
																				  .toString(),
									null, null, null);
						}
					}
				}
			}

			// A missing main artist drops the card, even if the related fields were already filled
			// from the replaced artist.
			if (artist == null)
			{
				ServiceProvider.get(LoggingService.class).log("Card", "Skipping because artist == null");
				return null;
			}

			// card image
			if (artist.lineup_image != null && artist.lineup_image.size() != 0)
			{
				target.card_image = artist.lineup_image.getUrl(context, 96);
			}

			// card subtitles
			if (artist.performances != null && artist.performances.size() != 0)
			{
				Performance performance = artist.performances.get(0);
				// Only the first performance is used. Unlike the replaced-artist branch, a missing
				// performance or stage discards the whole card.
				if (performance == null || performance.stage == null)
				{
					ServiceProvider.get(LoggingService.class).log("Card", "Skipping because performance == null");
					return null;
				}

				Stage stage = performance.stage.get();
				String stageName = stage != null ? stage.name : null;


				EditionDataProvider editionDataProvider = DataProviders.from(context).get(EditionDataProvider.class);


				String timing = null;
				EditionDate editionDate = editionDataProvider.findEditionDate(performance.edition_day_id);
				if (editionDate != null)
				{
					timing = editionDate.name;

					if (!TextUtils.equals(performance.start_time, performance.end_time))
					{
						timing += " " + performance.getFormattedStartTimingInfo(context, editionDate.time_zone);
					}
				}

				if (!TextUtils.isEmpty(timing) && !TextUtils.isEmpty(stageName))
				{
					target.subtitle = stageName + " " + context.getString(R.string.general_separator_stage_time) + " " + timing;
				}
				else if (!TextUtils.isEmpty(stageName))
				{
					target.subtitle = stageName;
				}
				else
				{
					target.subtitle = timing;
				}

				// Keeps a link set by the replaced-artist branch or copied from the server card.
				// The related-artist link is only a fallback.
				if (target.link == null)
				{
					target.link = new ItemLink("internal_link", null, CoreApp.from(context).getUriBuilder()
																		  .setPath("artists/" + artist.id)
																		  .setParam("tracking", "related artist")
																		  .build()
																		  .toString(),
							null, null, null);
				}
			}
		}
		else if ("ArtistRecommendation".equals(serverCardType.card_type_name) || "MusicStreamingRecommendation".equals(serverCardType.card_type_name)
				 || "MusicStreamingSuggestion".equals(serverCardType.card_type_name))
		{
			// Three server type names share one toggle and one Card type.
			if (!isEnabled(ARTISTRECOMMENDATION))
			{
				ServiceProvider.get(LoggingService.class).log("Card", "Skipping because no type could be matched");
				return null;
			}

			target.card_type = Card.TYPE_ARTISTRECOMMENDATION;

			// If the artist is not found, the card is still returned, keeping the title, body and
			// link it already had.
			Artist artist = DataProviders.from(context).get(ArtistDataProvider.class).find(String.valueOf(target.artist_id));

			// Title
			if (artist != null)
			{
				if (artist.name != null)
				{
					target.title = artist.name;
				}
				else
				{
					target.title = "";
				}

				// card image
				if (artist.lineup_image != null)
				{
					target.card_image = artist.lineup_image.getUrl(context, 96);
				}
				else
				{
					target.card_image = null;
				}

				// An artist with no performances is dropped. A null first performance or missing
				// stage, by contrast, keeps the card with its server-provided body and link.
				if (artist.performances == null || artist.performances.size() == 0)
				{
					ServiceProvider.get(LoggingService.class).log("Card", "Skipping because performances == null");
					return null;
				}

				Performance performance = artist.performances.get(0);
				if (performance == null || performance.stage == null)
				{
					// nothing to be worried of
				}
				else
				{
					// body
					Stage stage = performance.stage.get();
					String stageName = stage != null && stage.name != null ? stage.name : null;

					// card color
					if (stage != null && stage.name != null)
					{
						// Whenever the stage has a name, its colour overwrites the body colour,
						// even with null. A null result then falls back to the brand colour below.
						target.body_color = stage.color;
					}
					// Example: a brand colour int of 0xFF112233 is written as "#ff112233".
					if (target.body_color == null)
					{
						// The packed ARGB int is written as unsigned "#aarrggbb" hex digits.
						target.body_color = String.format("#%08x", ContextCompat.getColor(context, R.color.main_brand_color));
					}

					// timings
					EditionDataProvider editionDataProvider = DataProviders.from(context).get(EditionDataProvider.class);

					String timing = null;
					EditionDate editionDate = editionDataProvider.findEditionDate(performance.edition_day_id);
					if (editionDate != null)
					{
						timing = editionDate.name;

						if (!TextUtils.equals(performance.start_time, performance.end_time))
						{
							timing += " " + performance.getFormattedStartTimingInfo(context, editionDate.time_zone);
						}
					}

					// combine
					if (!TextUtils.isEmpty(timing) && !TextUtils.isEmpty(stageName))
					{
						target.body = stageName + " " + context.getString(R.string.general_separator_stage_time) + " " + timing;
					}
					else if (!TextUtils.isEmpty(stageName))
					{
						target.body = stageName;
					}
					else
					{
						target.body = timing;
					}

					// Add the deep link to the artist profile
					UriBuilder uriBuilder = CoreApp.from(context).getUriBuilder().setPath("artists/" + artist.id).setParam("tracking", "recommended card");

					// Two tags add autoplay to the artist deep link. The tag is compared
					// case-sensitively.
					if (!TextUtils.isEmpty(target.tag) && (target.tag.equals("spotify_suggestions") || target.tag.equals("spotify_recommended")))
					{
						uriBuilder = uriBuilder.setParam("autoplay", "true");
					}

					target.link = new ItemLink("internal_link", null, uriBuilder.build().toString(), null, null, null);
				}
			}
		}
		else if ("Connect".equals(serverCardType.card_type_name))
		{
			if (!isEnabled(SOCIAL_LOGIN))
			{
				ServiceProvider.get(LoggingService.class).log("Card", "Skipping because no type could be matched");
				return null;
			}

			// The Connect checks run in order: Facebook login, presence of the music player
			// module, Spotify login, then Deezer login. The first check that matches drops the
			// card.
			boolean isFacebookLoggedInAlready = "facebook".equals(target.social_link_name) && UserPreferences.isFacebookLoggedIn(context);
			if (isFacebookLoggedInAlready)
			{
				ServiceProvider.get(LoggingService.class).log("Card", "Skipping because user is logged in with Facebook");
				return null;
			}

			// Without the music player module, every Connect card is skipped, including Facebook
			// ones.
			boolean isMusicPlayerEnabled = CoreApp.from(context).hasModule("com.briterio.musicplayer");
			if (!isMusicPlayerEnabled)
			{
				ServiceProvider.get(LoggingService.class).log("Card", "Skipping because the musicplayer is disabled");
				return null;
			}

			boolean isSpotifyLoggedInAlready = "spotify".equals(target.social_link_name) && UserPreferences.isSpotifyLoggedIn(context);
			if (isSpotifyLoggedInAlready)
			{
				ServiceProvider.get(LoggingService.class).log("Card", "Skipping because user is logged in with Spotify");
				return null;
			}

			boolean isDeezerCard = "deezer".equals(target.social_link_name);
			if (isDeezerCard)
			{

				IModule musicPlayerModule = CoreApp.from(context).getModuleFeature("com.briterio.musicplayer", IModule.class);
				// The module data is cast to Boolean. A null or false value counts as not logged
				// in, so the card is kept.
				Boolean deezerLoggedIn = (Boolean) musicPlayerModule.getData(context, "musicloginstatus");
				if (deezerLoggedIn != null && deezerLoggedIn)
				{
					ServiceProvider.get(LoggingService.class).log("Card", "Skipping because user is logged in with Deezer");
					return null;
				}
			}

			// This is a social login card
			target.card_type = Card.TYPE_SOCIALLOGIN;
			// Social login cards always point to the settings screen and return here, skipping the
			// shared return below.
			target.link = new ItemLink("internal_link", null, CoreApp.from(context).getUriBuilder().setPath("settings").build().toString(),
					null, null, null);
			return target;
		}
		else
		{
			// An unknown or missing type name drops the card.
			ServiceProvider.get(LoggingService.class).log("Card", "Skipping because no type could be matched");
			return null;
		}

		return target;
	}

	/**
	 * Example: a server card priority of 5 returns 5. A priority of 0, or no server card at all,
	 * in the DURING state returns priority_during. The switch has no default, so PRIORITY_MAX is
	 * reached only for a state other than the three listed.
	 */
	private static int getPriority(@NonNull Edition.State editionState, @NonNull ServerCardType serverCardType, @Nullable ServerCard
		serverCard)
	{
		if (serverCard != null && serverCard.priority > 0)
		{
			return serverCard.priority;
		}

		switch (editionState)
		{
			case BEFORE:
				return serverCardType.priority_before;
			case DURING:
				return serverCardType.priority_during;
			case AFTER:
				return serverCardType.priority_after;
		}

		return ServerCardType.PRIORITY_MAX;
	}

	/**
	 * Only the preferred value is validated. The fallback is returned as given, which is why
	 * callers pass values that already went through getAsValidColor.
	 */
	@Nullable
	private static String firstValidColor(@Nullable String preferred, @Nullable String fallback)
	{
		String valid = getAsValidColor(preferred);
		return valid != null ? valid : fallback;
	}

	/**
	 * Returns the normalised string rather than the parsed int. Empty or null input returns null.
	 */
	@Nullable
	private static String getAsValidColor(@Nullable String color)
	{
		if (TextUtils.isEmpty(color))
		{
			return null;
		}

		try
		{
			// Example: " ff0000 " is trimmed and prefixed to "#ff0000", which parses and is
			// returned. "12345" becomes "#12345", which Color.parseColor rejects, so the result is
			// null.
			color = color.trim();

			if (!color.startsWith("#"))
			{
				color = "#" + color;
			}

			// The parsed value is thrown away. The call serves only as validation, and its
			// IllegalArgumentException on bad input is caught below.
			Color.parseColor(color);
			return color;

		}
		catch (Exception ex)
		{
			return null;
		}
	}
}
