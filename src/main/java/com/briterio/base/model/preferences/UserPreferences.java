/*
 * Static accessors over one private SharedPreferences file holding login flags, stored names, a
 * playlist value, tutorial flags and a stage ordering. Each setter opens an editor and calls
 * commit, so the write completes before the method returns. Tutorial flags are stored inverted:
 * the setters write "should show" as !shown, and the getters default to true, so a tutorial shows
 * until its setter is first called with true.
 */
package com.briterio.base.model.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class UserPreferences {

	private static final String PREF_FILE = "UserPreferences";

	private static final String PREF_KEY_FBLOGIN = "fb-loggedin";
	private static final String PREF_KEY_FB_FIRSTNAME = "fb-firstname";
	private static final String PREF_KEY_FB_LASTNAME = "fb-lastname";
	private static final String PREF_KEY_SPOTIFYLOGIN = "spotify-loggedin";
	private static final String PREF_KEY_SPOTIFYPLAYLIST = "spotify-playlist";
	private static final String PREF_KEY_TUTORIAL_SCHEDULE = "tutorial_schedule";
	private static final String PREF_KEY_TUTORIAL_SCHEDULE_REORDER = "tutorial_schedule_reorder";
	private static final String PREF_KEY_STAGESORDER = "stages-order";


	@NonNull
	private static SharedPreferences getPrefs(@NonNull Context context) {
		// All keys share this one file in private mode, so the tutorial methods taking a caller
		// key must avoid the fixed key strings above.
		return context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
	}

	public static void setFacebookLoggedIn(@NonNull Context context, boolean loggedIn) {
		// commit writes synchronously and its boolean result is dropped, so a failed write goes
		// unreported.
		getPrefs(context).edit().putBoolean(PREF_KEY_FBLOGIN, loggedIn).commit();
	}

	public static boolean isFacebookLoggedIn(@NonNull Context context) {
		return getPrefs(context).getBoolean(PREF_KEY_FBLOGIN, false);
	}

	public static void setFacebookFirstname(@NonNull Context context, String firstname) {
		getPrefs(context).edit().putString(PREF_KEY_FB_FIRSTNAME, firstname).commit();
	}

	public static void setFacebookLastname(@NonNull Context context, String lastname) {
		getPrefs(context).edit().putString(PREF_KEY_FB_LASTNAME, lastname).commit();
	}

	public static String getFacebookFirstname(@NonNull Context context) {
		// Delegates with a null default, so this returns null until setFacebookFirstname has
		// stored a value.
		return UserPreferences.getFacebookFirstname(context, null);
	}

	public static String getFacebookLastname(@NonNull Context context) {
		return UserPreferences.getFacebookLastname(context, null);
	}

	public static String getFacebookLastname(@NonNull Context context, String defValue) {
		return getPrefs(context).getString(PREF_KEY_FB_LASTNAME, defValue);
	}

	public static String getFacebookFirstname(Context context, String defValue) {
		return getPrefs(context).getString(PREF_KEY_FB_FIRSTNAME, defValue);
	}

	public static void setSpotifyLoggedIn(@NonNull Context context, boolean loggedIn) {
		getPrefs(context).edit().putBoolean(PREF_KEY_SPOTIFYLOGIN, loggedIn).commit();
	}

	public static boolean isSpotifyLoggedIn(@NonNull Context context) {
		return getPrefs(context).getBoolean(PREF_KEY_SPOTIFYLOGIN, false);
	}

	public static void setSpotifyPlaylist(@NonNull Context context, String playlist) {
		getPrefs(context).edit().putString(PREF_KEY_SPOTIFYPLAYLIST, playlist).commit();
	}

	@Nullable
	public static String getSpotifyPlaylist(@NonNull Context context) {
		return getPrefs(context).getString(PREF_KEY_SPOTIFYPLAYLIST, null);
	}



	public static boolean shouldShowScheduleTutorial(@NonNull Context context) {
		// Defaults to true, so a fresh install shows the schedule tutorial.
		return getPrefs(context).getBoolean(PREF_KEY_TUTORIAL_SCHEDULE, true);
	}


	/**
	 * Any caller-chosen key works; an unknown key reads as true.
	 */
	public static boolean shouldShowTutorial(@NonNull Context context, @NonNull String key) {
		return getPrefs(context).getBoolean(key, true);
	}

	/**
	 * Stores the negation: setTutorialShown(ctx, "k", true) writes false, after which
	 * shouldShowTutorial(ctx, "k") returns false.
	 */
	public static void setTutorialShown(@NonNull Context context, @NonNull String key, boolean shown) {
		getPrefs(context).edit().putBoolean(key, !shown).commit();
	}

	public static void setScheduleTutorialShown(@NonNull Context context, boolean shown) {
		getPrefs(context).edit().putBoolean(PREF_KEY_TUTORIAL_SCHEDULE, !shown).commit();
	}

	public static boolean shouldShowReorderTutorial(@NonNull Context context) {
		return getPrefs(context).getBoolean(PREF_KEY_TUTORIAL_SCHEDULE_REORDER, true);
	}

	public static void setReorderTutorialShown(@NonNull Context context, boolean shown) {
		getPrefs(context).edit().putBoolean(PREF_KEY_TUTORIAL_SCHEDULE_REORDER, !shown).commit();
	}



	@NonNull
	public static String[] getStagesOrder(@NonNull Context context) {
		// With nothing stored the default is "", and "".split(",") yields a one-element array
		// holding "", not an empty array; a stored "3,1,2" yields ["3","1","2"].
		String stagesOrderStr = getPrefs(context).getString(PREF_KEY_STAGESORDER, "");
		return stagesOrderStr.split(",");
	}

	public static void setStagesOrder(@NonNull Context context, @NonNull String[] ids) {
		// Joined with commas, matching the split in getStagesOrder; an id containing a comma would
		// come back as two ids.
		getPrefs(context).edit().putString(PREF_KEY_STAGESORDER, TextUtils.join(",", ids)).commit();
	}


}
