/*
 * Turns app interactions into analytics events. Each public track method builds one or more
 * ordered string-to-string property maps. It hands each map, with an event type such as "screen",
 * "custom_event", "login" or "search", to the tracker that the injected AnalyticsEnvironment
 * returns for the key "firebase_1". The nested enums fix the allowed values of categorical
 * properties, and each one exposes its exact sent string through getValue(). View methods send a
 * "screen" event before a "page_view" custom event, and login-outcome methods send a custom event
 * before a "login" event. The environment is the only state shared between calls, and every map is
 * built fresh per call.
 */
package com.briterio.base.analytics;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds one AnalyticsEnvironment and exposes one method per tracked interaction. Callers construct
 * it once and may then call the track methods in any order, because no method reads anything left
 * behind by an earlier call.
 */
public final class BriterioAnalytics {

    /**
     * Screens accepted by trackTutorialView, whose value goes into selected_page_name. POI_LIST
     * sends "poi list" with a space, so downstream filters must match that exact string rather
     * than the constant name.
     */
    public enum TutorialViewScreenName {
            NEWSFEED("newsfeed"),
        LINEUP("lineup"),
        CALENDAR("calendar"),
        MAP("map"),
        FAVOURITES("favourites"),
        SCHEDULE("schedule"),
        REORDER("reorder"),
        POI_LIST("poi list");

        /**
         * The string actually sent to the tracker; it differs from name(), e.g. POI_LIST.name() is
         * "POI_LIST" but its value is "poi list".
         */
        private final String value;

        /**
         * Enum constructors are implicitly private, so only the constants declared above can
         * supply values.
         */
        TutorialViewScreenName(String value) {
            this.value = value;
        }

        /**
         * Every track method reads enum parameters through this getter rather than name() or
         * toString(), so renaming a constant leaves the sent string unchanged as long as its
         * argument stays the same.
         */
        public String getValue() {
            return value;
        }
    }


    /**
     * How a ticket was added; only trackTicketAdded reads it, and it sends the value as
     * ticket_add_method in the second of its two events.
     */
    public enum TicketAddedMethod {
            SCANNER("scanner"),
        LINK("link");

        private final String value;

        TicketAddedMethod(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }


    /**
     * Result of adding a ticket; trackTicketAdded sends the same value twice, as
     * ticket_scanned_result in the first event and ticket_add_result in the second.
     */
    public enum TicketAddedResult {
            VALID("valid"),
        INVALID("invalid");

        private final String value;

        TicketAddedResult(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }


    /**
     * Orientation reported by trackScheduleOrientationChanged under the device_orientation key.
     */
    public enum ScheduleOrientationChangedOrientation {
            PORTRAIT("portrait"),
        LANDSCAPE("landscape");

        private final String value;

        ScheduleOrientationChangedOrientation(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }


    /**
     * Has the same three constants and strings as PermissionAcceptedPermissionType but is a
     * separate type, so a declined value cannot be passed to trackPermissionAccepted. Converting
     * by name, e.g. PermissionAcceptedPermissionType.valueOf(x.name()), works only while both
     * enums declare identical constant names.
     */
    public enum PermissionDeclinedPermissionType {
            CAMERA("camera"),
        LOCATION("location"),
        NOTIFICATIONS("notifications");

        private final String value;

        PermissionDeclinedPermissionType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }


    /**
     * Used only by trackPermissionAccepted. A constant added here without the matching one in the
     * declined enum makes the name-based conversion between the two throw IllegalArgumentException
     * for that constant.
     */
    public enum PermissionAcceptedPermissionType {
            CAMERA("camera"),
        LOCATION("location"),
        NOTIFICATIONS("notifications");

        private final String value;

        PermissionAcceptedPermissionType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }



    /**
     * Origin screens for trackPerformanceSelected. Multi-word values use spaces ("recommendation
     * card", "my profile"), whereas the reminder enums below use hyphens or run words together, so
     * similar-looking sources produce different strings in different events.
     */
    public enum PerformanceSelectedScreenName {
            SCHEDULE("schedule"),
        LINEUP("lineup"),
        CALENDAR("calendar"),
        RECOMMENDATION_CARD("recommendation card"),
        MY_PROFILE("my profile"),
        RELATED_ARTIST("related artist"),
        MINI_SCHEDULE("mini schedule"),
        SEARCH("search");

        private final String value;

        PerformanceSelectedScreenName(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

 
    /**
     * Source screens for trackPerformanceReminderRemove. The constants and strings match
     * PerformanceReminderAddScreenName one for one, so add and remove events from the same screen
     * carry equal strings.
     */
    public enum PerformanceReminderRemoveScreenName {
            INTAKE("intake"),
        FACEBOOK_CARD("facebook-card"),
        SUGGESTION_CARD("suggestion-card"),
        RECOMMENDATION_CARD("recommendation-card"),
        BIO("bio"),
        SCHEDULE("schedule"),
        MINISCHEDULE("minischedule"),
        LINEUP("lineup"),
        CALENDAR("calendar"),
        PROFILE("profile"),
        FAVOURITESECTIONTWIRL("favouritesectiontwirl");

        private final String value;

        PerformanceReminderRemoveScreenName(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }


    /**
     * Source screens for trackPerformanceReminderAdd, which sends the value twice, as
     * selected_page_name and as performance_favourited_screen.
     */
    public enum PerformanceReminderAddScreenName {
            INTAKE("intake"),
        FACEBOOK_CARD("facebook-card"),
        SUGGESTION_CARD("suggestion-card"),
        RECOMMENDATION_CARD("recommendation-card"),
        BIO("bio"),
        SCHEDULE("schedule"),
        MINISCHEDULE("minischedule"),
        LINEUP("lineup"),
        CALENDAR("calendar"),
        PROFILE("profile"),
        FAVOURITESECTIONTWIRL("favouritesectiontwirl");

        private final String value;

        PerformanceReminderAddScreenName(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }


    /**
     * The five music-player screen enums declare the same four constants and strings. Each is its
     * own type, so every music-player method accepts only its own enum, and moving a call site to
     * another method needs a name-based conversion.
     */
    public enum MusicplayerTrackStopScreenName {
            NEWSFEED("newsfeed"),
        ARTIST_DETAIL("artist detail"),
        FAVOURITES("favourites"),
        PLAYLIST("playlist");

        private final String value;

        MusicplayerTrackStopScreenName(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }


    /**
     * Screen for trackMusicplayerTrackStart; "artist detail" contains a space, as it does in the
     * sibling enums.
     */
    public enum MusicplayerTrackStartScreenName {
            NEWSFEED("newsfeed"),
        ARTIST_DETAIL("artist detail"),
        FAVOURITES("favourites"),
        PLAYLIST("playlist");

        private final String value;

        MusicplayerTrackStartScreenName(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }


    /**
     * Screen for trackMusicplayerPrevious, sent both as music_player_previous_screen and under the
     * shared music_player_screen key.
     */
    public enum MusicplayerPreviousScreenName {
            NEWSFEED("newsfeed"),
        ARTIST_DETAIL("artist detail"),
        FAVOURITES("favourites"),
        PLAYLIST("playlist");

        private final String value;

        MusicplayerPreviousScreenName(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }


    /**
     * Screen for trackMusicplayerPlay; its value lands in music_player_play_screen and in
     * music_player_screen.
     */
    public enum MusicplayerPlayScreenName {
            NEWSFEED("newsfeed"),
        ARTIST_DETAIL("artist detail"),
        FAVOURITES("favourites"),
        PLAYLIST("playlist");

        private final String value;

        MusicplayerPlayScreenName(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Screen for trackMusicplayerNext, with the same four strings as its siblings.
     */
    public enum MusicplayerNextScreenName {
        NEWSFEED("newsfeed"),
        ARTIST_DETAIL("artist detail"),
        FAVOURITES("favourites"),
        PLAYLIST("playlist");

        private final String value;

        MusicplayerNextScreenName(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

      
    /**
     * Kind of link behind the More-menu header, sent as link_type by trackMenuMoreHeaderSelected.
     * These values use underscores, e.g. "browser_link", and NONE still sends the string "none"
     * rather than leaving the key out.
     */
    public enum MenuMoreHeaderSelectedLinkType {
            NONE("none"),
        LINK("link"),
        BROWSER_LINK("browser_link"),
        INTERNAL_LINK("internal_link"),
        EXTERNAL_APP("external_app");

        private final String value;

        MenuMoreHeaderSelectedLinkType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }


    /**
     * Mode reported by trackDynamicMapSwitchMode; STATIC_MAP sends "static map" with a space.
     */
    public enum DynamicMapSwitchModeMode {
            MAP("map"),
        STATIC_MAP("static map"),
        AR("ar");

        private final String value;

        DynamicMapSwitchModeMode(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }


    /**
     * Service shown on a social-connect card; trackCardTappedSocialConnect sends its value under
     * two keys.
     */
    public enum CardTappedSocialConnectService {
            SPOTIFY("spotify"),
        DEEZER("deezer"),
        FACEBOOK("facebook");

        private final String value;

        CardTappedSocialConnectService(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }


    /**
     * Same constants and strings as PerformanceSelectedScreenName plus ARTISTS; used only by
     * trackArtistSelected.
     */
    public enum ArtistSelectedScreenName {
            SCHEDULE("schedule"),
        LINEUP("lineup"),
        CALENDAR("calendar"),
        RECOMMENDATION_CARD("recommendation card"),
        MY_PROFILE("my profile"),
        RELATED_ARTIST("related artist"),
        MINI_SCHEDULE("mini schedule"),
        SEARCH("search"),
        ARTISTS("artists");

        private final String value;

        ArtistSelectedScreenName(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }


    /**
     * Which link was tapped on an artist page. Each value equals its constant name in lower case
     * with nothing added, and trackArtistClickSocialLink sends it as social_link.
     */
    public enum ArtistClickSocialLinkLink {
            WEBSITE("website"),
        FACEBOOK("facebook"),
        TWITTER("twitter"),
        LINKEDIN("linkedin"),
        REDDIT("reddit"),
        INSTAGRAM("instagram"),
        TIKTOK("tiktok"),
        SNAPCHAT("snapchat"),
        YOUTUBE("youtube"),
        VIMEO("vimeo"),
        SPOTIFY("spotify"),
        DEEZER("deezer"),
        APPLEMUSIC("applemusic"),
        TIDAL("tidal"),
        SOUNDCLOUD("soundcloud"),
        ANGHAMI("anghami"),
        TWITCH("twitch"),  
        RESIDENTADVISOR("residentadvisor");

        private final String value;

        ArtistClickSocialLinkLink(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

 /**
  * Source of a tracker for every event. It is assigned only in the constructor and never
  * reassigned in this class, so all calls on one instance go through the same environment. The
  * tracker itself is fetched by key on each call; nothing is cached here.
  */
 private AnalyticsEnvironment sEnvironment;


    public BriterioAnalytics(@NonNull AnalyticsEnvironment environment) {
        this.sEnvironment = environment;
    }

 
    /**
     * Sends a single custom_event whose only property is its event_name. A view of the same terms
     * screen is recorded separately, by trackTermsConditionsView.
     */
    public void trackAcceptTermsConditions() {
        // A new LinkedHashMap per call keeps properties in insertion order and gives each call its
        // own map; no map is reused after it is handed to track.
        Map<String, String> customEventProps = new LinkedHashMap();
        customEventProps.put("event_name", "terms_conditions_accepted");
        // The tracker key is a string literal repeated in every method, so changing it in one
        // method leaves the others on the old key.
        sEnvironment.getTracker("firebase_1").track("custom_event", customEventProps);
 }


 
    /**
     * Sends two events in order. First comes a screen event whose name embeds the lower-cased
     * title, e.g. "Greatest Hits" gives "album_detail_view/greatest hits". Then comes a page_view
     * custom event carrying the album id and title under the artist_id and artist_name keys.
     */
    public void trackAlbumDetailView(@NonNull String albumTitle, @NonNull String albumId) {
        Map<String, String> screenProps = new LinkedHashMap();
        // albumTitle is lower-cased before the first track call, so a null title throws a
        // NullPointerException before any event is sent.
        screenProps.put("screen_name", "album_detail_view/" + albumTitle.toLowerCase());
        // If this track call throws, the page_view below is not sent, because the two events are
        // separate sequential calls.
        sEnvironment.getTracker("firebase_1").track("screen", screenProps);
        Map<String, String> customEventProps = new LinkedHashMap();
        customEventProps.put("event_name", "page_view");
        customEventProps.put("page_name", "album_detail_view");
        customEventProps.put("page_display_name", "Album Detail");
        customEventProps.put("artist_id", albumId);
        customEventProps.put("artist_name", albumTitle.toLowerCase());
        sEnvironment.getTracker("firebase_1").track("custom_event", customEventProps);
 }


 
    /**
     * Records a tap on one item inside an album as a single custom_event. Titles are lower-cased,
     * while ids and itemType are sent as given, so itemType keeps the caller's casing.
     */
    public void trackAlbumItemSelected(@NonNull String albumTitle, @NonNull String albumId, @NonNull String itemTitle, @NonNull String itemId, @NonNull String itemType) {
        Map<String, String> customEventProps = new LinkedHashMap();
        customEventProps.put("event_name", "album_item_select");
        customEventProps.put("album_id", albumId);
        customEventProps.put("album_name", albumTitle.toLowerCase());
        customEventProps.put("album_item_id", itemId);
        customEventProps.put("album_item_title", itemTitle.toLowerCase());
        customEventProps.put("album_item_type", itemType);
        sEnvironment.getTracker("firebase_1").track("custom_event", customEventProps);
 }


 
    /**
     * Same property set and casing rules as trackAlbumItemSelected. Only event_name differs
     * ("album_item_share"), and it is the only way to tell the two apart downstream.
     */
    public void trackAlbumItemShare(@NonNull String albumTitle, @NonNull String albumId, @NonNull String itemTitle, @NonNull String itemId, @NonNull String itemType) {
        Map<String, String> customEventProps = new LinkedHashMap();
        customEventProps.put("event_name", "album_item_share");
        customEventProps.put("album_id", albumId);
        customEventProps.put("album_name", albumTitle.toLowerCase());
        customEventProps.put("album_item_id", itemId);
        customEventProps.put("album_item_title", itemTitle.toLowerCase());
        customEventProps.put("album_item_type", itemType);
        sEnvironment.getTracker("firebase_1").track("custom_event", customEventProps);
 }


 
    /**
     * Screen-plus-page_view pair with fixed strings. page_name equals the screen_name, while
     * page_display_name is a readable label.
     */
    public void trackAlbumsView() {
        Map<String, String> screenProps = new LinkedHashMap();
        screenProps.put("screen_name", "albums_view");
        sEnvironment.getTracker("firebase_1").track("screen", screenProps);
        Map<String, String> customEventProps = new LinkedHashMap();
        customEventProps.put("event_name", "page_view");
        customEventProps.put("page_name", "albums_view");
        customEventProps.put("page_display_name", "Albums");
        sEnvironment.getTracker("firebase_1").track("custom_event", customEventProps);
 }


 
    public void trackAppBackground(@NonNull String appVersion, @IntRange(from = 0L,to = 100L) int batteryStatus) {
        Map<String, String> customEventProps = new LinkedHashMap();
        customEventProps.put("event_name", "briterio_app_background");
        customEventProps.put("app_version", appVersion);
        customEventProps.put("battery_percentage", String.valueOf(batteryStatus));
        sEnvironment.getTracker("firebase_1").track("custom_event", customEventProps);
 }


 
    /**
     * Same payload shape as trackAppBackground and trackAppLaunch; the three differ only in
     * event_name, so a key renamed in one of them stops matching the other two.
     */
    public void trackAppForeground(@NonNull String appVersion, @IntRange(from = 0L,to = 100L) int batteryStatus) {
        Map<String, String> customEventProps = new LinkedHashMap();
        customEventProps.put("event_name", "briterio_app_foreground");
        customEventProps.put("app_version", appVersion);
        customEventProps.put("battery_percentage", String.valueOf(batteryStatus));
        sEnvironment.getTracker("firebase_1").track("custom_event", customEventProps);
 }


 
    /**
     * Reports the app version and battery level at launch. The version string is sent exactly as
     * passed, without lower-casing.
     */
    public void trackAppLaunch(@NonNull String appVersion, @IntRange(from = 0L,to = 100L) int batteryStatus) {
        Map<String, String> customEventProps = new LinkedHashMap();
        customEventProps.put("event_name", "briterio_app_launch");
        customEventProps.put("app_version", appVersion);
        customEventProps.put("battery_percentage", String.valueOf(batteryStatus));
        sEnvironment.getTracker("firebase_1").track("custom_event", customEventProps);
 }


 
    /**
     * Sends both versions as given and compares nothing, so equal arguments still emit an event.
     * Any check that the version really changed belongs to the caller.
     */
    public void trackAppVersionUpdated(@NonNull String appVersion, @NonNull String previousAppVersion) {
        Map<String, String> customEventProps = new LinkedHashMap();
        customEventProps.put("event_name", "briterio_app_version_updated");
        customEventProps.put("app_version", appVersion);
        customEventProps.put("previous_app_version", previousAppVersion);
        sEnvironment.getTracker("firebase_1").track("custom_event", customEventProps);
 }


 
    /**
     * Each fact goes out under two key names. artist_id and artist_detail_social_id carry the same
     * id, and artist_name and artist_detail_social_name carry the same lower-cased name, so
     * queries on either naming scheme see the event.
     */
    public void trackArtistClickSocialLink(@NonNull String artistName, @NonNull String artistId, @NonNull ArtistClickSocialLinkLink link) {
        Map<String, String> customEventProps = new LinkedHashMap();
        customEventProps.put("event_name", "artist_detail_social");
        customEventProps.put("artist_id", artistId);
        customEventProps.put("artist_name", artistName.toLowerCase());
        customEventProps.put("social_link", link.getValue());
        customEventProps.put("artist_detail_social_id", artistId);
        customEventProps.put("artist_detail_social_name", artistName.toLowerCase());
        sEnvironment.getTracker("firebase_1").track("custom_event", customEventProps);
 }


 
    /**
     * Mirrors trackAlbumDetailView. The screen name appends the lower-cased artist name, e.g.
     * "Night Owls" gives "artist_detail_view/night owls", and the page_view repeats the id and
     * name.
     */
    public void trackArtistDetailView(@NonNull String artistName, @NonNull String artistId) {
        Map<String, String> screenProps = new LinkedHashMap();
        screenProps.put("screen_name", "artist_detail_view/" + artistName.toLowerCase());
        sEnvironment.getTracker("firebase_1").track("screen", screenProps);
        Map<String, String> customEventProps = new LinkedHashMap();
        customEventProps.put("event_name", "page_view");
        customEventProps.put("page_name", "artist_detail_view");
        customEventProps.put("page_display_name", "Artist Detail");
        customEventProps.put("artist_id", artistId);
        customEventProps.put("artist_name", artistName.toLowerCase());
        sEnvironment.getTracker("firebase_1").track("custom_event", customEventProps);
 }


 
    /**
     * Emits the artist id and lower-cased name twice, under the generic artist_* keys and under
     * the event-specific artist_favourited_* keys.
     */
    public void trackArtistFavouriteAdd(@NonNull String artistName, @NonNull String artistId) {
        Map<String, String> customEventProps = new LinkedHashMap();
        customEventProps.put("event_name", "artist_favourited");
        customEventProps.put("artist_id", artistId);
        customEventProps.put("artist_name", artistName.toLowerCase());
        customEventProps.put("artist_favourited_id", artistId);
        customEventProps.put("artist_favourited_name", artistName.toLowerCase());
        sEnvironment.getTracker("firebase_1").track("custom_event", customEventProps);
 }


 
    /**
     * Counterpart of trackArtistFavouriteAdd with unfavourited keys. Both share the generic
     * artist_id and artist_name keys, so grouping by those keys mixes adds and removes unless
     * event_name is also checked.
     */
    public void trackArtistFavouriteRemove(@NonNull String artistName, @NonNull String artistId) {
        Map<String, String> customEventProps = new LinkedHashMap();
        customEventProps.put("event_name", "artist_unfavourited");
        customEventProps.put("artist_id", artistId);
        customEventProps.put("artist_name", artistName.toLowerCase());
        customEventProps.put("artist_unfavourited_id", artistId);
        customEventProps.put("artist_unfavourited_name", artistName.toLowerCase());
        sEnvironment.getTracker("firebase_1").track("custom_event", customEventProps);
 }


 
    /**
     * Sends the origin screen twice, as selected_page_name and artist_selected_screen, alongside
     * the duplicated id and name keys. A null screen throws at getValue() before the event is
     * sent.
     */
    public void trackArtistSelected(@NonNull String artistName, @NonNull String artistId, @NonNull ArtistSelectedScreenName screen) {
        Map<String, String> customEventProps = new LinkedHashMap();
        customEventProps.put("event_name", "artist_selected");
        customEventProps.put("artist_id", artistId);
        customEventProps.put("artist_name", artistName.toLowerCase());
        customEventProps.put("selected_page_name", screen.getValue());
        customEventProps.put("artist_selected_id", artistId);
        customEventProps.put("artist_selected_name", artistName.toLowerCase());
        customEventProps.put("artist_selected_screen", screen.getValue());
        sEnvironment.getTracker("firebase_1").track("custom_event", customEventProps);
 }


 
    /**
     * Standard view pair for the artists list; page_name and screen_name are both "artists_view".
     */
    public void trackArtistsView() {
        Map<String, String> screenProps = new LinkedHashMap();
        screenProps.put("screen_name", "artists_view");
        sEnvironment.getTracker("firebase_1").track("screen", screenProps);
        Map<String, String> customEventProps = new LinkedHashMap();
        customEventProps.put("event_name", "page_view");
        customEventProps.put("page_name", "artists_view");
        customEventProps.put("page_display_name", "Artists");
        sEnvironment.getTracker("firebase_1").track("custom_event", customEventProps);
 }


 
    /**
     * Reports a day picked in the calendar. The id is sent as given, and the name and start date
     * are lower-cased. The start date is treated as opaque text, so its format is whatever the
     * caller supplies.
     */
    public void trackCalendarPickDay(@NonNull String editionDayId, @NonNull String editionDayName, @NonNull String editionDayStartDate) {
        Map<String, String> customEventProps = new LinkedHashMap();
        customEventProps.put("event_name", "calendar_select_day");
        customEventProps.put("edition_day_id", editionDayId);
        customEventProps.put("edition_day_name", editionDayName.toLowerCase());
        customEventProps.put("edition_day_start_date", editionDayStartDate.toLowerCase());
        sEnvironment.getTracker("firebase_1").track("custom_event", customEventProps);
 }


 
    /**
     * The lower-cased start date is appended to screen_name after a slash. The page_view carries
     * the day id and name but not the start date, so the date is only recoverable from the screen
     * event.
     */
    public void trackCalendarView(@NonNull String editionDayId, @NonNull String editionDayName, @NonNull String editionDayStartDate) {
        Map<String, String> screenProps = new LinkedHashMap();
        screenProps.put("screen_name", "calendar_view/" + editionDayStartDate.toLowerCase());
        sEnvironment.getTracker("firebase_1").track("screen", screenProps);
        Map<String, String> customEventProps = new LinkedHashMap();
        customEventProps.put("event_name", "page_view");
        customEventProps.put("page_name", "calendar_view");
        customEventProps.put("page_display_name", "Calendar");
        customEventProps.put("edition_day_id", editionDayId);
        customEventProps.put("edition_day_name", editionDayName.toLowerCase());
        sEnvironment.getTracker("firebase_1").track("custom_event", customEventProps);
 }


 
    /**
     * Builds card_action_info by joining the id, the lower-cased type and the lower-cased title
     * with slashes, e.g. id "42", type "Banner" and title "Buy Now" give "42/banner/buy now". The
     * id and title are also sent under both the generic card_* keys and the card_action_* keys.
     */
    public void trackCardAction(@NonNull String cardId, @NonNull String cardActionTitle, @NonNull String cardTypeId, @NonNull String cardType) {
        Map customEventProps = new LinkedHashMap();
        customEventProps.put("event_name", "card_action");
        customEventProps.put("card_id", cardId);
                customEventProps.put("card_title", cardActionTitle.toLowerCase());
        customEventProps.put("card_type_id", cardTypeId);
        // A slash inside the title or type also ends up in this joined string, so splitting it on
        // "/" only gives three parts when those values contain none.
        customEventProps.put("card_action_info", cardId + "/" + cardType.toLowerCase() + "/" + cardActionTitle.toLowerCase());
        customEventProps.put("card_action_id", cardId);
                customEventProps.put("card_action_title", cardActionTitle.toLowerCase());
        customEventProps.put("card_action_type", cardType.toLowerCase());
        sEnvironment.getTracker("firebase_1").track("custom_event", customEventProps);
 }


 
    /**
     * Same construction as trackCardAction with card_swiped_* keys. card_title holds the swiped
     * title, so the generic card_* keys stay comparable across the card events.
     */
    public void trackCardSwiped(@NonNull String cardId, @NonNull String cardSwipedTitle, @NonNull String cardTypeId, @NonNull String cardType) {
        Map customEventProps = new LinkedHashMap();
        customEventProps.put("event_name", "card_swiped");
        customEventProps.put("card_id", cardId);
                customEventProps.put("card_title", cardSwipedTitle.toLowerCase());
        customEventProps.put("card_type_id", cardTypeId);
        customEventProps.put("card_swiped_info", cardId + "/" + cardType.toLowerCase() + "/" + cardSwipedTitle.toLowerCase());
        customEventProps.put("card_swiped_id", cardId);
                customEventProps.put("card_swiped_title", cardSwipedTitle.toLowerCase());
        customEventProps.put("card_swiped_type", cardType.toLowerCase());
        sEnvironment.getTracker("firebase_1").track("custom_event", customEventProps);
 }


 
    /**
     * Sends event_name "card_selected" with card_selected_* keys, built the same way as the other
     * card events; downstream queries must use these sent strings.
     */
    public void trackCardTapped(@NonNull String cardId, @NonNull String cardSelectedTitle, @NonNull String cardTypeId, @NonNull String cardType) {
        Map customEventProps = new LinkedHashMap();
        customEventProps.put("event_name", "card_selected");
        customEventProps.put("card_id", cardId);
                customEventProps.put("card_title", cardSelectedTitle.toLowerCase());
        customEventProps.put("card_type_id", cardTypeId);
        customEventProps.put("card_selected_info", cardId + "/" + cardType.toLowerCase() + "/" + cardSelectedTitle.toLowerCase());
        customEventProps.put("card_selected_id", cardId);
                customEventProps.put("card_selected_title", cardSelectedTitle.toLowerCase());
        customEventProps.put("card_selected_type", cardType.toLowerCase());
        sEnvironment.getTracker("firebase_1").track("custom_event", customEventProps);
 }


 
    /**
     * Sends the service twice, under card_social_connect_service and social_link. social_link is
     * also used by trackArtistClickSocialLink, so that key alone does not tell which event a value
     * came from.
     */
    public void trackCardTappedSocialConnect(@NonNull CardTappedSocialConnectService socialConnectService) {
        Map<String, String> customEventProps = new LinkedHashMap();
        customEventProps.put("event_name", "card_social_connect");
        customEventProps.put("card_social_connect_service", socialConnectService.getValue());
        customEventProps.put("social_link", socialConnectService.getValue());
        sEnvironment.getTracker("firebase_1").track("custom_event", customEventProps);
 }


 
    /**
     * Impression counterpart of the card events, sent as "card_seen". The caller decides when a
     * card counts as seen; this method only reports it.
     */
    public void trackCardVisible(@NonNull String cardId, @NonNull String cardTitle, @NonNull String cardTypeId, @NonNull String cardType) {
        Map customEventProps = new LinkedHashMap();
        customEventProps.put("event_name", "card_seen");
        customEventProps.put("card_id", cardId);
                customEventProps.put("card_title", cardTitle.toLowerCase());
        customEventProps.put("card_type_id", cardTypeId);
        customEventProps.put("card_seen_info", cardId + "/" + cardType.toLowerCase() + "/" + cardTitle.toLowerCase());
        customEventProps.put("card_seen_id", cardId);
                customEventProps.put("card_seen_title", cardTitle.toLowerCase());
        customEventProps.put("card_seen_type", cardType.toLowerCase());
        sEnvironment.getTracker("firebase_1").track("custom_event", customEventProps);
 }


 
    /**
     * Click-only event with no properties beyond event_name and no accompanying login event.
     */
    public void trackCognitoForgotPasswordClick() {
        Map<String, String> customEventProps = new LinkedHashMap();
        customEventProps.put("event_name", "cognito_forgot_password");
        sEnvironment.getTracker("firebase_1").track("custom_event", customEventProps);
 }


 
    /**
     * Marks the start of a login attempt. Unlike the outcome methods below, it sends no "login"
     * event, so no login_status value stands for a bare attempt.
     */
    public void trackCognitoLoginClick() {
        Map<String, String> customEventProps = new LinkedHashMap();
        customEventProps.put("event_name", "cognito_login");
        sEnvironment.getTracker("firebase_1").track("custom_event", customEventProps);
 }


 
    /**
     * Outcome methods send two events in order: a provider-specific custom_event, then a generic
     * "login" event whose login_type names the provider and whose login_status gives the outcome
     * ("failed" here).
     */
    public void trackCognitoLoginFailed() {
        Map<String, String> customEventProps = new LinkedHashMap();
        customEventProps.put("event_name", "cognito_login_failed");
        sEnvironment.getTracker("firebase_1").track("custom_event", customEventProps);
        Map<String, String> loginProps = new LinkedHashMap();
        loginProps.put("login_type", "cognito");
        loginProps.put("login_status", "failed");
        sEnvironment.getTracker("firebase_1").track("login", loginProps);
 }


 
    /**
     * Skipping is reported with login_status "cancelled", the same status the cancel methods of
     * other providers use. In the login event a skip and a cancel therefore look alike, and only
     * the custom event name ("cognito_login_skip") separates them.
     */
    public void trackCognitoLoginSkip() {
        Map<String, String> customEventProps = new LinkedHashMap();
        customEventProps.put("event_name", "cognito_login_skip");
        sEnvironment.getTracker("firebase_1").track("custom_event", customEventProps);
        Map<String, String> loginProps = new LinkedHashMap();
        loginProps.put("login_type", "cognito");
        loginProps.put("login_status", "cancelled");
        sEnvironment.getTracker("firebase_1").track("login", loginProps);
 }


 
    /**
     * The custom success event is sent before the login event, so a raw event stream shows them in
     * that order.
     */
    public void trackCognitoLoginSuccessfull() {
        Map<String, String> customEventProps = new LinkedHashMap();
        customEventProps.put("event_name", "cognito_login_success");
        sEnvironment.getTracker("firebase_1").track("custom_event", customEventProps);
        Map<String, String> loginProps = new LinkedHashMap();
        loginProps.put("login_type", "cognito");
        loginProps.put("login_status", "success");
        sEnvironment.getTracker("firebase_1").track("login", loginProps);
 }


 
    /**
     * Standard view pair for the login screen, with page_display_name "Cognito Login".
     */
    public void trackCognitoLoginView() {
        Map<String, String> screenProps = new LinkedHashMap();
        screenProps.put("screen_name", "cognito_login_view");
        sEnvironment.getTracker("firebase_1").track("screen", screenProps);
        Map<String, String> customEventProps = new LinkedHashMap();
        customEventProps.put("event_name", "page_view");
        customEventProps.put("page_name", "cognito_login_view");
        customEventProps.put("page_display_name", "Cognito Login");
        sEnvironment.getTracker("firebase_1").track("custom_event", customEventProps);
 }


 
    /**
     * Single custom_event; no method in this class reports a registration outcome.
     */
    public void trackCognitoRegisterClick() {
        Map<String, String> customEventProps = new LinkedHashMap();
        customEventProps.put("event_name", "cognito_register");
        sEnvironment.getTracker("firebase_1").track("custom_event", customEventProps);
 }


 
    /**
     * Same two-event pattern with login_type "deezer" and status "cancelled". This provider has no
     * skip method, so in the shown code a "deezer" login with status "cancelled" comes only from
     * here.
     */
    public void trackDeezerLoginCancelled() {
        Map<String, String> customEventProps = new LinkedHashMap();
        customEventProps.put("event_name", "deezer_login_cancel");
        sEnvironment.getTracker("firebase_1").track("custom_event", customEventProps);
        Map<String, String> loginProps = new LinkedHashMap();
        loginProps.put("login_type", "deezer");
        loginProps.put("login_status", "cancelled");
        sEnvironment.getTracker("firebase_1").track("login", loginProps);
 }


 
    /**
     * Failure outcome for the same provider: custom event "deezer_login_failed", then a login
     * event with status "failed".
     */
    public void trackDeezerLoginFailed() {
        Map<String, String> customEventProps = new LinkedHashMap();
        customEventProps.put("event_name", "deezer_login_failed");
        sEnvironment.getTracker("firebase_1").track("custom_event", customEventProps);
        Map<String, String> loginProps = new LinkedHashMap();
        loginProps.put("login_type", "deezer");
        loginProps.put("login_status", "failed");
        sEnvironment.getTracker("firebase_1").track("login", loginProps);
 }


 
    /**
     * Success outcome: custom event "deezer_login_success", then a login event with status
     * "success".
     */
    public void trackDeezerLoginSuccessfull() {
        Map<String, String> customEventProps = new LinkedHashMap();
        customEventProps.put("event_name", "deezer_login_success");
        sEnvironment.getTracker("firebase_1").track("custom_event", customEventProps);
        Map<String, String> loginProps = new LinkedHashMap();
        loginProps.put("login_type", "deezer");
        loginProps.put("login_status", "success");
        sEnvironment.getTracker("firebase_1").track("login", loginProps);
 }


 
    /**
     * Logout reuses the "login" event type with login_status "logout", so counting login events
     * without filtering on status includes logouts.
     */
    public void trackDeezerLogoutClick() {
        Map<String, String> customEventProps = new LinkedHashMap();
        customEventProps.put("event_name", "deezer_logout");
        sEnvironment.getTracker("firebase_1").track("custom_event", customEventProps);
        Map<String, String> loginProps = new LinkedHashMap();
        loginProps.put("login_type", "deezer");
        loginProps.put("login_status", "logout");
        sEnvironment.getTracker("firebase_1").track("login", loginProps);
 }


 
    /**
     * screen_name and page_name carry the same slash path "dynamic_map_view/ar"; the mode is part
     * of the name rather than a separate property.
     */
    public void trackDynamicMapArView() {
        Map<String, String> screenProps = new LinkedHashMap();
        screenProps.put("screen_name", "dynamic_map_view/ar");
        sEnvironment.getTracker("firebase_1").track("screen", screenProps);
        Map<String, String> customEventProps = new LinkedHashMap();
        customEventProps.put("event_name", "page_view");
        customEventProps.put("page_name", "dynamic_map_view/ar");
        customEventProps.put("page_display_name", "Dynamic Map > AR");
        sEnvironment.getTracker("firebase_1").track("custom_event", customEventProps);
 }


 
    /**
     * Same shape as trackDynamicMapArView with the "/map" suffix and the display name "Dynamic Map
     * > Map".
     */
    public void trackDynamicMapMapView() {
        Map<String, String> screenProps = new LinkedHashMap();
        screenProps.put("screen_name", "dynamic_map_view/map");
        sEnvironment.getTracker("firebase_1").track("screen", screenProps);
        Map<String, String> customEventProps = new LinkedHashMap();
        customEventProps.put("event_name", "page_view");
        customEventProps.put("page_name", "dynamic_map_view/map");
        customEventProps.put("page_display_name", "Dynamic Map > Map");
        sEnvironment.getTracker("firebase_1").track("custom_event", customEventProps);
 }


 
    /**
     * Sends only the selected mode; no view event is triggered from here, so the screen event for
     * the new mode has to come from the caller through the matching view method.
     */
    public void trackDynamicMapSwitchMode(@NonNull DynamicMapSwitchModeMode mode) {
        Map<String, String> customEventProps = new LinkedHashMap();
        customEventProps.put("event_name", "dynamic_map_switch");
        customEventProps.put("dynamic_map_switch_mode", mode.getValue());
        sEnvironment.getTracker("firebase_1").track("custom_event", customEventProps);
 }


 
    /**
     * Identifiers and aliases are sent unmodified, with no lower-casing. The aliases appear twice,
     * also as edition_switch_previous and edition_switch_new. Nothing compares old and new, so
     * selecting the current edition still sends an event.
     */
    public void trackEditionSelect(@NonNull String newEditionIdentifier, @NonNull String newEditionAlias, @NonNull String previousEditionIdentifier, @NonNull String previousEditionAlias) {
        Map<String, String> customEventProps = new LinkedHashMap();
        customEventProps.put("event_name", "edition_switch");
        customEventProps.put("new_edition_identifier", newEditionIdentifier);
        customEventProps.put("new_edition_alias", newEditionAlias);
        customEventProps.put("previous_edition_identifier", previousEditionIdentifier);
        customEventProps.put("previous_edition_alias", previousEditionAlias);
        customEventProps.put("edition_switch_previous", previousEditionAlias);
                customEventProps.put("edition_switch_new", newEditionAlias);
        sEnvironment.getTracker("firebase_1").track("custom_event", customEventProps);
 }


 
    /**
     * Standard view pair for the edition picker, with page_display_name "Edition Switcher".
     */
    public void trackEditionSelectView() {
        Map<String, String> screenProps = new LinkedHashMap();
        screenProps.put("screen_name", "edition_switch_view");
        sEnvironment.getTracker("firebase_1").track("screen", screenProps);
        Map<String, String> customEventProps = new LinkedHashMap();
        customEventProps.put("event_name", "page_view");
        customEventProps.put("page_name", "edition_switch_view");
        customEventProps.put("page_display_name", "Edition Switcher");
        sEnvironment.getTracker("firebase_1").track("custom_event", customEventProps);
 }


 
    /**
     * Cancel outcome for the "facebook" login type: custom event "facebook_login_cancel", then a
     * login event with status "cancelled".
     */
    public void trackFacebookLoginCancelled() {
        Map<String, String> customEventProps = new LinkedHashMap();
        customEventProps.put("event_name", "facebook_login_cancel");
        sEnvironment.getTracker("firebase_1").track("custom_event", customEventProps);
        Map<String, String> loginProps = new LinkedHashMap();
        loginProps.put("login_type", "facebook");
        loginProps.put("login_status", "cancelled");
        sEnvironment.getTracker("firebase_1").track("login", loginProps);
 }


 
    /**
     * Click-only event; as with the other click methods, no login event follows.
     */
    public void trackFacebookLoginClick() {
        Map<String, String> customEventProps = new LinkedHashMap();
        customEventProps.put("event_name", "facebook_login");
        sEnvironment.getTracker("firebase_1").track("custom_event", customEventProps);
 }


 
    /**
     * Failure outcome: custom event, then a login event with status "failed".
     */
    public void trackFacebookLoginFailed() {
        Map<String, String> customEventProps = new LinkedHashMap();
        customEventProps.put("event_name", "facebook_login_failed");
        sEnvironment.getTracker("firebase_1").track("custom_event", customEventProps);
        Map<String, String> loginProps = new LinkedHashMap();
        loginProps.put("login_type", "facebook");
        loginProps.put("login_status", "failed");
        sEnvironment.getTracker("firebase_1").track("login", loginProps);
 }


 
    /**
     * Like the other skip method, it reports status "cancelled" in the login event, so only
     * event_name "facebook_login_skip" distinguishes it from trackFacebookLoginCancelled.
     */
    public void trackFacebookLoginSkip() {
        Map<String, String> customEventProps = new LinkedHashMap();
        customEventProps.put("event_name", "facebook_login_skip");
        sEnvironment.getTracker("firebase_1").track("custom_event", customEventProps);
        Map<String, String> loginProps = new LinkedHashMap();
        loginProps.put("login_type", "facebook");
        loginProps.put("login_status", "cancelled");
        sEnvironment.getTracker("firebase_1").track("login", loginProps);
 }


 
    /**
     * Success outcome: custom event first, then a login event with status "success".
     */
    public void trackFacebookLoginSuccessfull() {
        Map<String, String> customEventProps = new LinkedHashMap();
        customEventProps.put("event_name", "facebook_login_success");
        sEnvironment.getTracker("firebase_1").track("custom_event", customEventProps);
        Map<String, String> loginProps = new LinkedHashMap();
        loginProps.put("login_type", "facebook");
        loginProps.put("login_status", "success");
        sEnvironment.getTracker("firebase_1").track("login", loginProps);
 }


 
    /**
     * Standard view pair for this provider's login screen.
     */
    public void trackFacebookLoginView() {
        Map<String, String> screenProps = new LinkedHashMap();
        screenProps.put("screen_name", "facebook_login_view");
        sEnvironment.getTracker("firebase_1").track("screen", screenProps);
        Map<String, String> customEventProps = new LinkedHashMap();
        customEventProps.put("event_name", "page_view");
        customEventProps.put("page_name", "facebook_login_view");
        customEventProps.put("page_display_name", "Facebook Login");
        sEnvironment.getTracker("firebase_1").track("custom_event", customEventProps);
 }


 
    /**
     * Logout outcome, sent as a login event with status "logout" after the custom event.
     */
    public void trackFacebookLogoutClick() {
        Map<String, String> customEventProps = new LinkedHashMap();
        customEventProps.put("event_name", "facebook_logout");
        sEnvironment.getTracker("firebase_1").track("custom_event", customEventProps);
        Map<String, String> loginProps = new LinkedHashMap();
        loginProps.put("login_type", "facebook");
        loginProps.put("login_status", "logout");
        sEnvironment.getTracker("firebase_1").track("login", loginProps);
 }


 
    /**
     * screen_name and page_name say "my_favourite_performances_view" while page_display_name is
     * "Favourite Artists"; dashboards must filter on the sent strings.
     */
    public void trackFavouritesArtistsView() {
        Map<String, String> screenProps = new LinkedHashMap();
        screenProps.put("screen_name", "my_favourite_performances_view");
        sEnvironment.getTracker("firebase_1").track("screen", screenProps);
        Map<String, String> customEventProps = new LinkedHashMap();
        customEventProps.put("event_name", "page_view");
        customEventProps.put("page_name", "my_favourite_performances_view");
        customEventProps.put("page_display_name", "Favourite Artists");
        sEnvironment.getTracker("firebase_1").track("custom_event", customEventProps);
 }


 
    /**
     * Names use "pois" while the display name is "Favourite Places".
     */
    public void trackFavouritesPlacesView() {
        Map<String, String> screenProps = new LinkedHashMap();
        screenProps.put("screen_name", "my_favourite_pois_view");
        sEnvironment.getTracker("firebase_1").track("screen", screenProps);
        Map<String, String> customEventProps = new LinkedHashMap();
        customEventProps.put("event_name", "page_view");
        customEventProps.put("page_name", "my_favourite_pois_view");
        customEventProps.put("page_display_name", "Favourite Places");
        sEnvironment.getTracker("firebase_1").track("custom_event", customEventProps);
 }


 
    /**
     * Standard view pair for the favourite-performance selection screen.
     */
    public void trackFavouritesSelectView() {
        Map<String, String> screenProps = new LinkedHashMap();
        screenProps.put("screen_name", "select_favourite_performances_view");
        sEnvironment.getTracker("firebase_1").track("screen", screenProps);
        Map<String, String> customEventProps = new LinkedHashMap();
        customEventProps.put("event_name", "page_view");
        customEventProps.put("page_name", "select_favourite_performances_view");
        customEventProps.put("page_display_name", "Favourite Performances Select");
        sEnvironment.getTracker("firebase_1").track("custom_event", customEventProps);
 }


 
    /**
     * screen_name is "my_friends_view" while page_name is "friends_view", so this pair cannot be
     * joined on equal names the way most other view pairs can.
     */
    public void trackFriendFinderView() {
        Map<String, String> screenProps = new LinkedHashMap();
        screenProps.put("screen_name", "my_friends_view");
        sEnvironment.getTracker("firebase_1").track("screen", screenProps);
        Map<String, String> customEventProps = new LinkedHashMap();
        customEventProps.put("event_name", "page_view");
        customEventProps.put("page_name", "friends_view");
        customEventProps.put("page_display_name", "Friend Finder");
        sEnvironment.getTracker("firebase_1").track("custom_event", customEventProps);
 }


 
    /**
     * Single custom_event with no properties beyond event_name.
     */
    public void trackFriendfinderRequestLocation() {
        Map<String, String> customEventProps = new LinkedHashMap();
        customEventProps.put("event_name", "friend_finder_request_location");
        sEnvironment.getTracker("firebase_1").track("custom_event", customEventProps);
 }


 
    /**
     * Sends the duration twice, once with a unit suffix and once as a bare number, plus the amount
     * as decimal text. Neither value is range-checked, so zero or negative input is sent as is.
     */
    public void trackFriendfinderShareLocation(float totalHours, int amount) {
        Map customEventProps = new LinkedHashMap();
        customEventProps.put("event_name", "friend_finder_share_location");
        // String.valueOf(float) decides the text: 1.5f gives "1.5 hours", and a whole number such
        // as 2f gives "2.0 hours", not "2 hours".
        customEventProps.put("friend_finder_share_location_duration", String.valueOf(totalHours) + " hours");
        customEventProps.put("friend_finder_share_location_amount", String.valueOf(amount));
        customEventProps.put("friend_finder_share_location_duration_hours", String.valueOf(totalHours));
        sEnvironment.getTracker("firebase_1").track("custom_event", customEventProps);
 }


 
    /**
     * Same keys and casing as trackCalendarPickDay, under event_name "lineup_select_day".
     */
    public void trackLineupPickDay(@NonNull String editionDayId, @NonNull String editionDayName, @NonNull String editionDayStartDate) {
        Map<String, String> customEventProps = new LinkedHashMap();
        customEventProps.put("event_name", "lineup_select_day");
        customEventProps.put("edition_day_id", editionDayId);
        customEventProps.put("edition_day_name", editionDayName.toLowerCase());
        customEventProps.put("edition_day_start_date", editionDayStartDate.toLowerCase());
        sEnvironment.getTracker("firebase_1").track("custom_event", customEventProps);
 }


 
    /**
     * Both the stage id and title are lower-cased, so ids that differ only by case become one
     * value. A null id throws before anything is sent.
     */
    public void trackLineupSelectStage(@NonNull String stageId, @NonNull String stageTitle) {
        Map<String, String> customEventProps = new LinkedHashMap();
        customEventProps.put("event_name", "lineup_select_stage");
        customEventProps.put("stage_id", stageId.toLowerCase());
        customEventProps.put("stage_name", stageTitle.toLowerCase());
        sEnvironment.getTracker("firebase_1").track("custom_event", customEventProps);
 }


 
    /**
     * The lower-cased start date becomes the screen_name suffix, while the page_view carries the
     * day id and lower-cased name.
     */
    public void trackLineupView(@NonNull String editionDayId, @NonNull String editionDayName, @NonNull String editionDayStartDate) {
        Map<String, String> screenProps = new LinkedHashMap();
        screenProps.put("screen_name", "lineup_view/" + editionDayStartDate.toLowerCase());
        sEnvironment.getTracker("firebase_1").track("screen", screenProps);
        Map<String, String> customEventProps = new LinkedHashMap();
        customEventProps.put("event_name", "page_view");
        customEventProps.put("page_name", "lineup_view");
        customEventProps.put("page_display_name", "Lineup");
        customEventProps.put("edition_day_id", editionDayId);
        customEventProps.put("edition_day_name", editionDayName.toLowerCase());
        sEnvironment.getTracker("firebase_1").track("custom_event", customEventProps);
 }


 
    /**
     * Shares event_name "menu_item_selected" with trackMenuMoreItemSelected. The string "false" in
     * menu_item_in_more marks a main-menu pick, and the flag is text, not a boolean.
     */
    public void trackMenuItemSelected(@NonNull String menuItemId, @NonNull String menuItemTitle) {
        Map<String, String> customEventProps = new LinkedHashMap();
        customEventProps.put("event_name", "menu_item_selected");
        customEventProps.put("menu_item_id", menuItemId);
        customEventProps.put("menu_item_name", menuItemTitle.toLowerCase());
        customEventProps.put("menu_item_in_more", "false");
        sEnvironment.getTracker("firebase_1").track("custom_event", customEventProps);
 }


 
    /**
     * linkUrl is sent verbatim, not lower-cased, including any query string it contains.
     */
    public void trackMenuMoreHeaderSelected(@NonNull MenuMoreHeaderSelectedLinkType linkType, @NonNull String linkUrl) {
        Map<String, String> customEventProps = new LinkedHashMap();
        customEventProps.put("event_name", "menu_more_header_selected");
        customEventProps.put("link_type", linkType.getValue());
        customEventProps.put("link_url", linkUrl);
        sEnvironment.getTracker("firebase_1").track("custom_event", customEventProps);
 }


 
    /**
     * Identical to trackMenuItemSelected except that menu_item_in_more is "true".
     */
    public void trackMenuMoreItemSelected(@NonNull String menuItemId, @NonNull String menuItemTitle) {
        Map<String, String> customEventProps = new LinkedHashMap();
        customEventProps.put("event_name", "menu_item_selected");
        customEventProps.put("menu_item_id", menuItemId);
        customEventProps.put("menu_item_name", menuItemTitle.toLowerCase());
        customEventProps.put("menu_item_in_more", "true");
        sEnvironment.getTracker("firebase_1").track("custom_event", customEventProps);
 }


 
    /**
     * Standard view pair for the More menu.
     */
    public void trackMenuMoreView() {
        Map<String, String> screenProps = new LinkedHashMap();
        screenProps.put("screen_name", "menu_more_view");
        sEnvironment.getTracker("firebase_1").track("screen", screenProps);
        Map<String, String> customEventProps = new LinkedHashMap();
        customEventProps.put("event_name", "page_view");
        customEventProps.put("page_name", "menu_more_view");
        customEventProps.put("page_display_name", "More Menu");
        sEnvironment.getTracker("firebase_1").track("custom_event", customEventProps);
 }


 
    /**
     * Sends the artist, track and screen twice: under music_player_next_* keys and under
     * music_player_* keys shared by all the music-player methods, so the shared keys allow one
     * query across play, next, previous, start and stop.
     */
    public void trackMusicplayerNext(@NonNull MusicplayerNextScreenName screen, @NonNull String artistName, @NonNull String trackTitle) {
        Map<String, String> customEventProps = new LinkedHashMap();
        customEventProps.put("event_name", "music_player_next");
        customEventProps.put("music_player_next_artist", artistName.toLowerCase());
        customEventProps.put("music_player_next_track", trackTitle.toLowerCase());
        customEventProps.put("music_player_next_screen", screen.getValue());
        customEventProps.put("music_player_screen", screen.getValue());
        customEventProps.put("music_player_artist", artistName.toLowerCase());
        customEventProps.put("music_player_track", trackTitle.toLowerCase());
        sEnvironment.getTracker("firebase_1").track("custom_event", customEventProps);
 }


 
    /**
     * Same doubled-key layout as trackMusicplayerNext with music_player_play_* specific keys.
     */
    public void trackMusicplayerPlay(@NonNull MusicplayerPlayScreenName screen, @NonNull String artistName, @NonNull String trackTitle) {
        Map<String, String> customEventProps = new LinkedHashMap();
        customEventProps.put("event_name", "music_player_play");
        customEventProps.put("music_player_play_artist", artistName.toLowerCase());
        customEventProps.put("music_player_play_track", trackTitle.toLowerCase());
        customEventProps.put("music_player_play_screen", screen.getValue());
        customEventProps.put("music_player_screen", screen.getValue());
        customEventProps.put("music_player_artist", artistName.toLowerCase());
        customEventProps.put("music_player_track", trackTitle.toLowerCase());
        sEnvironment.getTracker("firebase_1").track("custom_event", customEventProps);
 }


 
    /**
     * Arguments are screen, artist, then title. Swapping the two strings still compiles and sends
     * the title as the artist.
     */
    public void trackMusicplayerPrevious(@NonNull MusicplayerPreviousScreenName screen, @NonNull String artistName, @NonNull String trackTitle) {
        Map<String, String> customEventProps = new LinkedHashMap();
        customEventProps.put("event_name", "music_player_previous");
        customEventProps.put("music_player_previous_artist", artistName.toLowerCase());
        customEventProps.put("music_player_previous_track", trackTitle.toLowerCase());
        customEventProps.put("music_player_previous_screen", screen.getValue());
        customEventProps.put("music_player_screen", screen.getValue());
        customEventProps.put("music_player_artist", artistName.toLowerCase());
        customEventProps.put("music_player_track", trackTitle.toLowerCase());
        sEnvironment.getTracker("firebase_1").track("custom_event", customEventProps);
 }


 
    /**
     * Adds an info string that joins the lower-cased artist and title with " - ", under both the
     * start-specific key and the shared key.
     */
    public void trackMusicplayerTrackStart(@NonNull MusicplayerTrackStartScreenName screen, @NonNull String trackArtist, @NonNull String trackTitle) {
        Map customEventProps = new LinkedHashMap();
        customEventProps.put("event_name", "music_player_track_start");
        customEventProps.put("music_player_track_start_artist", trackArtist.toLowerCase());
        customEventProps.put("music_player_track_start_track", trackTitle.toLowerCase());
        // Worked example: "Night Owls" and "Moonrise" give "night owls - moonrise"; a " - " inside
        // either value makes the split ambiguous.
        customEventProps.put("music_player_track_start_info", trackArtist.toLowerCase() + " - " + trackTitle.toLowerCase());
        customEventProps.put("music_player_track_start_screen", screen.getValue());
        customEventProps.put("music_player_screen", screen.getValue());
        customEventProps.put("music_player_artist", trackArtist.toLowerCase());
        customEventProps.put("music_player_track", trackTitle.toLowerCase());
        customEventProps.put("music_player_track_info", trackArtist.toLowerCase() + " - " + trackTitle.toLowerCase());
        sEnvironment.getTracker("firebase_1").track("custom_event", customEventProps);
 }


 
    /**
     * secondsPlayed goes out as decimal text under two keys. A value of 0 or below is sent
     * unchanged, so any minimum play time is the caller's check.
     */
    public void trackMusicplayerTrackStop(@NonNull MusicplayerTrackStopScreenName screen, @NonNull String trackArtist, @NonNull String trackTitle, int secondsPlayed) {
        Map customEventProps = new LinkedHashMap();
        customEventProps.put("event_name", "music_player_track_stop");
        customEventProps.put("music_player_track_stop_artist", trackArtist.toLowerCase());
        customEventProps.put("music_player_track_stop_track", trackTitle.toLowerCase());
        customEventProps.put("music_player_track_stop_info", trackArtist.toLowerCase() + " - " + trackTitle.toLowerCase());
        customEventProps.put("music_player_track_stop_screen", screen.getValue());
        customEventProps.put("music_player_track_stop_played", String.valueOf(secondsPlayed));
        customEventProps.put("music_player_screen", screen.getValue());
        customEventProps.put("music_player_artist", trackArtist.toLowerCase());
        customEventProps.put("music_player_track", trackTitle.toLowerCase());
        customEventProps.put("music_player_track_info", trackArtist.toLowerCase() + " - " + trackTitle.toLowerCase());
        customEventProps.put("music_player_seconds_played", String.valueOf(secondsPlayed));
        sEnvironment.getTracker("firebase_1").track("custom_event", customEventProps);
 }


 
    /**
     * Standard view pair for the news feed.
     */
    public void trackNewsFeedView() {
        Map<String, String> screenProps = new LinkedHashMap();
        screenProps.put("screen_name", "news_feed_view");
        sEnvironment.getTracker("firebase_1").track("screen", screenProps);
        Map<String, String> customEventProps = new LinkedHashMap();
        customEventProps.put("event_name", "page_view");
        customEventProps.put("page_name", "news_feed_view");
        customEventProps.put("page_display_name", "News Feed");
        sEnvironment.getTracker("firebase_1").track("custom_event", customEventProps);
 }


 
    /**
     * Sent as performance_favourited. The screen comes from PerformanceReminderAddScreenName,
     * whose hyphenated strings differ from those trackPerformanceSelected sends for similar
     * screens.
     */
    public void trackPerformanceReminderAdd(@NonNull String performanceTitle, @NonNull String performanceId, @NonNull PerformanceReminderAddScreenName screen) {
        Map<String, String> customEventProps = new LinkedHashMap();
        customEventProps.put("event_name", "performance_favourited");
        customEventProps.put("performance_id", performanceId);
        customEventProps.put("performance_name", performanceTitle.toLowerCase());
        customEventProps.put("selected_page_name", screen.getValue());
        customEventProps.put("performance_favourited_id", performanceId);
        customEventProps.put("performance_favourited_name", performanceTitle.toLowerCase());
        customEventProps.put("performance_favourited_screen", screen.getValue());
        sEnvironment.getTracker("firebase_1").track("custom_event", customEventProps);
 }


 
    /**
     * Counterpart of trackPerformanceReminderAdd under performance_unfavourited. It shares the
     * generic performance_id, performance_name and selected_page_name keys with the add event.
     */
    public void trackPerformanceReminderRemove(@NonNull String performanceTitle, @NonNull String performanceId, @NonNull PerformanceReminderRemoveScreenName screen) {
        Map<String, String> customEventProps = new LinkedHashMap();
        customEventProps.put("event_name", "performance_unfavourited");
        customEventProps.put("performance_id", performanceId);
        customEventProps.put("performance_name", performanceTitle.toLowerCase());
        customEventProps.put("selected_page_name", screen.getValue());
        customEventProps.put("performance_unfavourited_id", performanceId);
        customEventProps.put("performance_unfavourited_name", performanceTitle.toLowerCase());
        customEventProps.put("performance_unfavourited_screen", screen.getValue());
        sEnvironment.getTracker("firebase_1").track("custom_event", customEventProps);
 }


 
    /**
     * selected_page_name is also filled by trackArtistSelected, the performance reminder methods
     * and trackTutorialView, so values from different enums mix under that key; event_name tells
     * them apart.
     */
    public void trackPerformanceSelected(@NonNull String performanceTitle, @NonNull String performanceId, @NonNull PerformanceSelectedScreenName screen) {
        Map<String, String> customEventProps = new LinkedHashMap();
        customEventProps.put("event_name", "performance_selected");
        customEventProps.put("performance_id", performanceId);
        customEventProps.put("performance_name", performanceTitle.toLowerCase());
        customEventProps.put("selected_page_name", screen.getValue());
        customEventProps.put("performance_selected_id", performanceId);
        customEventProps.put("performance_selected_name", performanceTitle.toLowerCase());
        customEventProps.put("performance_selected_screen", screen.getValue());
        sEnvironment.getTracker("firebase_1").track("custom_event", customEventProps);
 }


 
    /**
     * The type is sent under request_permission_accepted_type and under the shared
     * permission_type, so accepted and declined events can be grouped by permission_type and split
     * by event_name.
     */
    public void trackPermissionAccepted(@NonNull PermissionAcceptedPermissionType permissionType) {
        Map<String, String> customEventProps = new LinkedHashMap();
        customEventProps.put("event_name", "request_permission_accepted");
        customEventProps.put("request_permission_accepted_type", permissionType.getValue());
        customEventProps.put("permission_type", permissionType.getValue());
        sEnvironment.getTracker("firebase_1").track("custom_event", customEventProps);
 }


 
    /**
     * Declined counterpart of trackPermissionAccepted, taking its own enum type.
     */
    public void trackPermissionDeclined(@NonNull PermissionDeclinedPermissionType permissionType) {
        Map<String, String> customEventProps = new LinkedHashMap();
        customEventProps.put("event_name", "request_permission_declined");
        customEventProps.put("request_permission_declined_type", permissionType.getValue());
        customEventProps.put("permission_type", permissionType.getValue());
        sEnvironment.getTracker("firebase_1").track("custom_event", customEventProps);
 }


 
    /**
     * Screen name appends the lower-cased playlist title; the page_view adds playlist_id and the
     * lower-cased playlist_name.
     */
    public void trackPlaylistDetailView(@NonNull String playlistTitle, @NonNull String playlistId) {
        Map<String, String> screenProps = new LinkedHashMap();
        screenProps.put("screen_name", "playlist_detail_view/" + playlistTitle.toLowerCase());
        sEnvironment.getTracker("firebase_1").track("screen", screenProps);
        Map<String, String> customEventProps = new LinkedHashMap();
        customEventProps.put("event_name", "page_view");
        customEventProps.put("page_name", "playlist_detail_view");
        customEventProps.put("page_display_name", "Playlist Detail");
        customEventProps.put("playlist_id", playlistId);
        customEventProps.put("playlist_name", playlistTitle.toLowerCase());
        sEnvironment.getTracker("firebase_1").track("custom_event", customEventProps);
 }


 
    /**
     * Standard view pair for the playlist overview.
     */
    public void trackPlaylistsView() {
        Map<String, String> screenProps = new LinkedHashMap();
        screenProps.put("screen_name", "playlists_view");
        sEnvironment.getTracker("firebase_1").track("screen", screenProps);
        Map<String, String> customEventProps = new LinkedHashMap();
        customEventProps.put("event_name", "page_view");
        customEventProps.put("page_name", "playlists_view");
        customEventProps.put("page_display_name", "Playlists");
        sEnvironment.getTracker("firebase_1").track("custom_event", customEventProps);
 }


 
    /**
     * Sends the POI id and lower-cased title under the generic poi_* keys and again under the
     * poi_favourited_* keys.
     */
    public void trackPoiFavouriteAdd(@NonNull String poiTitle, @NonNull String poiId) {
        Map<String, String> customEventProps = new LinkedHashMap();
        customEventProps.put("event_name", "poi_favourited");
        customEventProps.put("poi_id", poiId);
        customEventProps.put("poi_name", poiTitle.toLowerCase());
        customEventProps.put("poi_favourited_id", poiId);
        customEventProps.put("poi_favourited_name", poiTitle.toLowerCase());
        sEnvironment.getTracker("firebase_1").track("custom_event", customEventProps);
 }


 
    /**
     * Unfavourite counterpart; it shares poi_id and poi_name with the add and select events.
     */
    public void trackPoiFavouriteRemove(@NonNull String poiTitle, @NonNull String poiId) {
        Map<String, String> customEventProps = new LinkedHashMap();
        customEventProps.put("event_name", "poi_unfavourited");
        customEventProps.put("poi_id", poiId);
        customEventProps.put("poi_name", poiTitle.toLowerCase());
        customEventProps.put("poi_unfavourited_id", poiId);
        customEventProps.put("poi_unfavourited_name", poiTitle.toLowerCase());
        sEnvironment.getTracker("firebase_1").track("custom_event", customEventProps);
 }


 
    /**
     * screen_name carries the lower-cased category title, while the page_view carries both the
     * category id and title.
     */
    public void trackPoiListView(@NonNull String poiCategoryId, @NonNull String poiCategoryTitle) {
        Map<String, String> screenProps = new LinkedHashMap();
        screenProps.put("screen_name", "poi_list_view/" + poiCategoryTitle.toLowerCase());
        sEnvironment.getTracker("firebase_1").track("screen", screenProps);
        Map<String, String> customEventProps = new LinkedHashMap();
        customEventProps.put("event_name", "page_view");
        customEventProps.put("page_name", "poi_list_view");
        customEventProps.put("page_display_name", "POI List");
        customEventProps.put("poi_category_id", poiCategoryId);
        customEventProps.put("poi_category_name", poiCategoryTitle.toLowerCase());
        sEnvironment.getTracker("firebase_1").track("custom_event", customEventProps);
 }


 
    /**
     * Same doubled-key pattern as the POI favourite events, with poi_selected_* keys.
     */
    public void trackPoiSelected(@NonNull String poiTitle, @NonNull String poiId) {
        Map<String, String> customEventProps = new LinkedHashMap();
        customEventProps.put("event_name", "poi_selected");
        customEventProps.put("poi_id", poiId);
        customEventProps.put("poi_name", poiTitle.toLowerCase());
        customEventProps.put("poi_selected_id", poiId);
        customEventProps.put("poi_selected_name", poiTitle.toLowerCase());
        sEnvironment.getTracker("firebase_1").track("custom_event", customEventProps);
 }


 
    /**
     * page_display_name is the generic "Page". The specific page is identified only by page_id and
     * page_title in the custom event and by the title suffix of screen_name.
     */
    public void trackPracticalView(@NonNull String practicalPageId, @NonNull String practicalPageTitle) {
        Map<String, String> screenProps = new LinkedHashMap();
        screenProps.put("screen_name", "practical_view/" + practicalPageTitle.toLowerCase());
        sEnvironment.getTracker("firebase_1").track("screen", screenProps);
        Map<String, String> customEventProps = new LinkedHashMap();
        customEventProps.put("event_name", "page_view");
        customEventProps.put("page_name", "practical_view");
        customEventProps.put("page_display_name", "Page");
        customEventProps.put("page_id", practicalPageId);
        customEventProps.put("page_title", practicalPageTitle.toLowerCase());
        sEnvironment.getTracker("firebase_1").track("custom_event", customEventProps);
 }


 
    /**
     * Sends two custom events in order. The first holds the lower-cased pushMessageText under
     * notification_opened_title; the second holds the lower-cased title and source.
     */
    public void trackPushNotificationOpened(@NonNull String pushMessageId, @NonNull String pushMessageTitle, @NonNull String pushMessageText, @NonNull String pushMessageSource) {
        Map<String, String> customEventProps = new LinkedHashMap();
        customEventProps.put("event_name", "notification_opened");
        customEventProps.put("notification_opened_title", pushMessageText.toLowerCase());
        customEventProps.put("notification_id", pushMessageId);
        sEnvironment.getTracker("firebase_1").track("custom_event", customEventProps);
        Map<String, String> customEventProps2 = new LinkedHashMap();
        customEventProps2.put("event_name", "push_notification_opened");
        customEventProps2.put("notification_id", pushMessageId);
        // Title and source are lower-cased only after the first track call, so a null title or
        // source throws after notification_opened has already been sent.
        customEventProps2.put("notification_title", pushMessageTitle.toLowerCase());
        customEventProps2.put("notification_source", pushMessageSource.toLowerCase());
        sEnvironment.getTracker("firebase_1").track("custom_event", customEventProps2);
 }


 
    /**
     * Carries the same keys as the second event of trackPushNotificationOpened, so received and
     * opened events can be matched by notification_id.
     */
    public void trackPushNotificationReceived(@NonNull String pushMessageId, @NonNull String pushMessageTitle, @NonNull String pushMessageText, @NonNull String pushMessageSource) {
        Map<String, String> customEventProps = new LinkedHashMap();
        customEventProps.put("event_name", "push_notification_received");
        customEventProps.put("notification_id", pushMessageId);
        customEventProps.put("notification_title", pushMessageTitle.toLowerCase());
        customEventProps.put("notification_source", pushMessageSource.toLowerCase());
        sEnvironment.getTracker("firebase_1").track("custom_event", customEventProps);
 }


 
    /**
     * Two events: reminder_opened with only the lower-cased artist name, then
     * reminder_notification_opened with id and name.
     */
    public void trackReminderNotificationOpened(@NonNull String artistId, @NonNull String artistName) {
        Map<String, String> customEventProps = new LinkedHashMap();
        customEventProps.put("event_name", "reminder_opened");
        customEventProps.put("reminder_opened_artist", artistName.toLowerCase());
        sEnvironment.getTracker("firebase_1").track("custom_event", customEventProps);
        Map<String, String> customEventProps2 = new LinkedHashMap();
        customEventProps2.put("event_name", "reminder_notification_opened");
        // artistId is lower-cased here, so it equals the artist_id sent by trackArtistDetailView
        // only when ids are already lower case. A null id throws after the first event has gone
        // out.
        customEventProps2.put("artist_id", artistId.toLowerCase());
        customEventProps2.put("artist_name", artistName.toLowerCase());
        sEnvironment.getTracker("firebase_1").track("custom_event", customEventProps2);
 }


 
    /**
     * Single custom_event with no properties beyond event_name.
     */
    public void trackScheduleEditStageSelect() {
        Map<String, String> customEventProps = new LinkedHashMap();
        customEventProps.put("event_name", "schedule_edit_stages");
        sEnvironment.getTracker("firebase_1").track("custom_event", customEventProps);
 }


 
    /**
     * Only the new orientation is sent; the previous one is not part of the event.
     */
    public void trackScheduleOrientationChanged(@NonNull ScheduleOrientationChangedOrientation orientation) {
        Map<String, String> customEventProps = new LinkedHashMap();
        customEventProps.put("event_name", "schedule_orientation_changed");
        customEventProps.put("device_orientation", orientation.getValue());
        sEnvironment.getTracker("firebase_1").track("custom_event", customEventProps);
 }


 
    /**
     * Same keys as the lineup and calendar day pickers, under event_name "schedule_select_day".
     */
    public void trackSchedulePickDay(@NonNull String editionDayId, @NonNull String editionDayName, @NonNull String editionDayStartDate) {
        Map<String, String> customEventProps = new LinkedHashMap();
        customEventProps.put("event_name", "schedule_select_day");
        customEventProps.put("edition_day_id", editionDayId);
        customEventProps.put("edition_day_name", editionDayName);
        customEventProps.put("edition_day_start_date", editionDayStartDate.toLowerCase());
        sEnvironment.getTracker("firebase_1").track("custom_event", customEventProps);
 }


 
    /**
     * Same structure as trackLineupView with the "schedule_view/" prefix and the display name
     * "Schedule".
     */
    public void trackScheduleView(@NonNull String editionDayId, @NonNull String editionDayName, @NonNull String editionDayStartDate) {
        Map<String, String> screenProps = new LinkedHashMap();
        screenProps.put("screen_name", "schedule_view/" + editionDayStartDate.toLowerCase());
        sEnvironment.getTracker("firebase_1").track("screen", screenProps);
        Map<String, String> customEventProps = new LinkedHashMap();
        customEventProps.put("event_name", "page_view");
        customEventProps.put("page_name", "schedule_view");
        customEventProps.put("page_display_name", "Schedule");
        customEventProps.put("edition_day_id", editionDayId);
        customEventProps.put("edition_day_name", editionDayName.toLowerCase());
        sEnvironment.getTracker("firebase_1").track("custom_event", customEventProps);
 }


 
    /**
     * Sends the terms three times across two events: as search_action_terms and search_term in a
     * custom event, then as search_term alone in a "search" event. Terms are sent as typed,
     * without lower-casing or trimming, so "Rock" and "rock " count as different terms.
     */
    public void trackSearchAction(@NonNull String searchTerms) {
        Map<String, String> customEventProps = new LinkedHashMap();
        customEventProps.put("event_name", "search_action");
        customEventProps.put("search_action_terms", searchTerms);
        customEventProps.put("search_term", searchTerms);
        sEnvironment.getTracker("firebase_1").track("custom_event", customEventProps);
        Map<String, String> searchEventProps = new LinkedHashMap();
        searchEventProps.put("search_term", searchTerms);
        sEnvironment.getTracker("firebase_1").track("search", searchEventProps);
 }


 
    /**
     * Standard view pair for the search screen.
     */
    public void trackSearchView() {
        Map<String, String> screenProps = new LinkedHashMap();
        screenProps.put("screen_name", "search_view");
        sEnvironment.getTracker("firebase_1").track("screen", screenProps);
        Map<String, String> customEventProps = new LinkedHashMap();
        customEventProps.put("event_name", "page_view");
        customEventProps.put("page_name", "search_view");
        customEventProps.put("page_display_name", "Search");
        sEnvironment.getTracker("firebase_1").track("custom_event", customEventProps);
 }


 
    /**
     * The sponsor id is sent as given and the name lower-cased.
     */
    public void trackSponsorSelected(@NonNull String sponsorId, @NonNull String sponsorName) {
        Map<String, String> customEventProps = new LinkedHashMap();
        customEventProps.put("event_name", "sponsor_selected");
        customEventProps.put("sponsor_id", sponsorId);
        customEventProps.put("sponsor_name", sponsorName.toLowerCase());
        sEnvironment.getTracker("firebase_1").track("custom_event", customEventProps);
 }


 
    /**
     * Standard view pair for the sponsors list.
     */
    public void trackSponsorsView() {
        Map<String, String> screenProps = new LinkedHashMap();
        screenProps.put("screen_name", "sponsors_view");
        sEnvironment.getTracker("firebase_1").track("screen", screenProps);
        Map<String, String> customEventProps = new LinkedHashMap();
        customEventProps.put("event_name", "page_view");
        customEventProps.put("page_name", "sponsors_view");
        customEventProps.put("page_display_name", "Sponsors");
        sEnvironment.getTracker("firebase_1").track("custom_event", customEventProps);
 }


 
    /**
     * Cancel outcome for the "spotify" login type, using the same two-event order as the other
     * providers.
     */
    public void trackSpotifyLoginCancelled() {
        Map<String, String> customEventProps = new LinkedHashMap();
        customEventProps.put("event_name", "spotify_login_cancel");
        sEnvironment.getTracker("firebase_1").track("custom_event", customEventProps);
        Map<String, String> loginProps = new LinkedHashMap();
        loginProps.put("login_type", "spotify");
        loginProps.put("login_status", "cancelled");
        sEnvironment.getTracker("firebase_1").track("login", loginProps);
 }


 
    /**
     * Failure outcome: custom event first, then a login event with status "failed".
     */
    public void trackSpotifyLoginFailed() {
        Map<String, String> customEventProps = new LinkedHashMap();
        customEventProps.put("event_name", "spotify_login_failed");
        sEnvironment.getTracker("firebase_1").track("custom_event", customEventProps);
        Map<String, String> loginProps = new LinkedHashMap();
        loginProps.put("login_type", "spotify");
        loginProps.put("login_status", "failed");
        sEnvironment.getTracker("firebase_1").track("login", loginProps);
 }


 
    /**
     * Success outcome: custom event first, then a login event with status "success".
     */
    public void trackSpotifyLoginSuccessfull() {
        Map<String, String> customEventProps = new LinkedHashMap();
        customEventProps.put("event_name", "spotify_login_success");
        sEnvironment.getTracker("firebase_1").track("custom_event", customEventProps);
        Map<String, String> loginProps = new LinkedHashMap();
        loginProps.put("login_type", "spotify");
        loginProps.put("login_status", "success");
        sEnvironment.getTracker("firebase_1").track("login", loginProps);
 }


 
    /**
     * Logout outcome, sent as a login event with status "logout".
     */
    public void trackSpotifyLogoutClick() {
        Map<String, String> customEventProps = new LinkedHashMap();
        customEventProps.put("event_name", "spotify_logout");
        sEnvironment.getTracker("firebase_1").track("custom_event", customEventProps);
        Map<String, String> loginProps = new LinkedHashMap();
        loginProps.put("login_type", "spotify");
        loginProps.put("login_status", "logout");
        sEnvironment.getTracker("firebase_1").track("login", loginProps);
 }


 
    /**
     * Unlike the dynamic map views, the static map uses a flat name with no slash suffix, for both
     * screen_name and page_name.
     */
    public void trackStaticMapView() {
        Map<String, String> screenProps = new LinkedHashMap();
        screenProps.put("screen_name", "static_map_view");
        sEnvironment.getTracker("firebase_1").track("screen", screenProps);
        Map<String, String> customEventProps = new LinkedHashMap();
        customEventProps.put("event_name", "page_view");
        customEventProps.put("page_name", "static_map_view");
        customEventProps.put("page_display_name", "Static Map");
        sEnvironment.getTracker("firebase_1").track("custom_event", customEventProps);
 }


 
    /**
     * Standard view pair; the display name "Terms & Conditions" contains an ampersand.
     */
    public void trackTermsConditionsView() {
        Map<String, String> screenProps = new LinkedHashMap();
        screenProps.put("screen_name", "terms_conditions_view");
        sEnvironment.getTracker("firebase_1").track("screen", screenProps);
        Map<String, String> customEventProps = new LinkedHashMap();
        customEventProps.put("event_name", "page_view");
        customEventProps.put("page_name", "terms_conditions_view");
        customEventProps.put("page_display_name", "Terms & Conditions");
        sEnvironment.getTracker("firebase_1").track("custom_event", customEventProps);
 }


 
    /**
     * Two custom events on every call, whatever the method value: ticket_scanned with only the
     * result, then ticket_added with the result, the method and ticketTypeIdentifier.
     */
    public void trackTicketAdded(@NonNull String ticketTypeId, @NonNull String ticketTypeIdentifier, @NonNull TicketAddedMethod method, @NonNull TicketAddedResult result) {
        Map<String, String> customEventProps = new LinkedHashMap();
        customEventProps.put("event_name", "ticket_scanned");
        customEventProps.put("ticket_scanned_result", result.getValue());
        sEnvironment.getTracker("firebase_1").track("custom_event", customEventProps);
        Map<String, String> customEventProps2 = new LinkedHashMap();
        customEventProps2.put("event_name", "ticket_added");
        customEventProps2.put("ticket_add_result", result.getValue());
        customEventProps2.put("ticket_add_method", method.getValue());
        customEventProps2.put("ticket_type_identifier", ticketTypeIdentifier);
        sEnvironment.getTracker("firebase_1").track("custom_event", customEventProps2);
 }


 
    /**
     * Identifies the ticket only by ticketTypeIdentifier, sent as given, under event_name
     * "ticket_opened".
     */
    public void trackTicketSelected(@NonNull String ticketTypeId, @NonNull String ticketTypeIdentifier) {
        Map<String, String> customEventProps = new LinkedHashMap();
        customEventProps.put("event_name", "ticket_opened");
        customEventProps.put("ticket_type_identifier", ticketTypeIdentifier);
        sEnvironment.getTracker("firebase_1").track("custom_event", customEventProps);
 }


 
    /**
     * screen_name is "my_tickets_view" while page_name is "tickets_view", and the display label is
     * "Ticket Wallet".
     */
    public void trackTicketsView() {
        Map<String, String> screenProps = new LinkedHashMap();
        screenProps.put("screen_name", "my_tickets_view");
        sEnvironment.getTracker("firebase_1").track("screen", screenProps);
        Map<String, String> customEventProps = new LinkedHashMap();
        customEventProps.put("event_name", "page_view");
        customEventProps.put("page_name", "tickets_view");
        customEventProps.put("page_display_name", "Ticket Wallet");
        sEnvironment.getTracker("firebase_1").track("custom_event", customEventProps);
 }


 
    /**
     * No screen event is sent; the tutorial's screen is recorded only in selected_page_name of a
     * single custom event.
     */
    public void trackTutorialView(@NonNull TutorialViewScreenName screen) {
        Map<String, String> customEventProps = new LinkedHashMap();
        customEventProps.put("event_name", "tutorial_view");
        customEventProps.put("selected_page_name", screen.getValue());
        sEnvironment.getTracker("firebase_1").track("custom_event", customEventProps);
 }


 
    // Intentionally sends no event.
    public void trackLocationPermissionView() {
 }


}
