/*
 * Manages the signed-in user's session. It logs in with Facebook, then logs in or registers at the
 * app server, keeps the resulting access token in a private "user" SharedPreferences file,
 * refreshes that token, and caches the user's friends and their favorites in the local database.
 * login() hands the Facebook user to loginAtAppstrakt; when the server answers 403, onLoginError
 * falls back to registerAtAppstrakt, and both paths save the token and set the logged-in
 * preference. refreshTokenObservable merges concurrent refreshes through mRefreshingToken and the
 * shared subscriber list. onCreate must run before any service call, because the three service
 * fields stay null until then.
 */
package com.briterio.facebookconnect.model.manager;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.briterio.base.CoreApp;
import com.briterio.base.model.api.Api;
import com.briterio.base.model.api.ApiResult;
import com.briterio.base.model.api.PagedCall;
import com.briterio.base.model.preferences.UserPreferences;
import com.briterio.base.model.provider.DBDataProvider;
import com.briterio.facebookconnect.model.api.IBeatswitchService;
import com.briterio.facebookconnect.model.api.ILoginService;
import com.briterio.facebookconnect.model.api.IUserService;
import com.briterio.facebookconnect.model.database.entity.Friend;
import com.briterio.facebookconnect.model.database.entity.FriendFavorite;
import com.briterio.facebookconnect.model.database.repository.FriendFavoriteRepository;
import com.briterio.facebookconnect.model.database.repository.FriendRepository;
import com.briterio.facebookconnect.model.model.AccessToken;
import com.briterio.facebookconnect.model.model.FacebookUser;
import com.briterio.facebookconnect.model.model.LoginUser;
import com.briterio.facebookconnect.model.model.RegistrationUser;
import com.briterio.facebookconnect.model.model.beatswitch.BeatSwitchFan;
import com.briterio.facebookconnect.model.model.beatswitch.BeatswitchFanObject;
import com.briterio.facebookconnect.model.model.beatswitch.BeatswitchIdentityObject;
import com.google.gson.Gson;
import com.jakewharton.retrofit.Ok3Client;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class UserManager extends DBDataProvider {
    /**
     * Success reports onBusy(false) followed by onComplete. A failure in the Facebook step goes to
     * onFacebookLoginError, and failures at the app server go to onError.
     */
    public interface LoginCallback {
        void onBusy(boolean b);
        void onError(Throwable t);
        void onFacebookLoginError(Throwable t);
        void onComplete();
    }

    /**
     * Used as the local broadcast action for both login-state changes and finished friend syncs,
     * so one receiver registered through subscribeOnLogin hears both.
     */
    public static final String ACTION = UserManager.class.getCanonicalName();
    private static final IntentFilter INTENT_FILTER = new IntentFilter(ACTION);

    /**
     * Sent as a normal broadcast, not a local one, and limited to this app's package by setPackage
     * after a successful login.
     */
    public static final String ACTION_SYNC_FAVORITES = "com.briterio.core.syncfavorites";

    private IBeatswitchService mBeatSwitchService;
    private IUserService mUserService;
    private ILoginService mLoginService;
    /**
     * True while one refresh request is in flight. It is read and written only while holding the
     * lock on mRefreshTokenSubscribers.
     */
    private boolean mRefreshingToken = false;
    /**
     * Subscribers waiting on the refresh in flight; all of them are completed or errored together
     * and the list is then cleared.
     */
    private final List<Subscriber<? super Object>> mRefreshTokenSubscribers = new Vector<>();

    @Override
    public void onCreate(@NonNull Context context)
    {
        super.onCreate(context);

        // This service uses its own adapter on the identity API and no auth interceptor; the
        // event id and access token are passed per call instead.
        mBeatSwitchService = new RestAdapter.Builder()
                .setClient(new Ok3Client(Api.getOkHttpClient(context)))
                .setEndpoint(context.getString(com.briterio.R.string.identity_api_url))
                .setConverter(new GsonConverter(new Gson()))
                .build()
                .create(IBeatswitchService.class);

        // Built from the shared Api adapter without the bearer interceptor, since login, register
        // and refresh run before a usable access token exists.
        mLoginService = Api.get(context)
                .create(ILoginService.class);

        mUserService = Api.createRestAdapterBuilder(context)
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {
                        // The token is reloaded from preferences on every request, so a token
                        // saved by login or refresh is used without rebuilding the adapter. While
                        // the token is invalid, requests go out with no Authorization header.
                        if (getToken().isValid()) {
                            request.addHeader("Authorization",
                                    "Bearer " + getToken().access_token);
                        }
                    }
                })
                .build()
                .create(IUserService.class);
    }

    @NonNull
    private FriendRepository getFriendRepository() {
        // The cast requires that the repository registered for Friend is a FriendRepository;
        // anything else throws ClassCastException.
        return (FriendRepository) getRepository(Friend.class);
    }

    @NonNull
    private FriendFavoriteRepository getFriendFavoriteRepository() {
        return (FriendFavoriteRepository) getRepository(FriendFavorite.class);
    }

    @NonNull
    public AccessToken getToken() {
        // Not cached: each call reads the token again from preferences, so it reflects the latest
        // save by login, refresh or logout.
        return AccessToken.load(getPrefs());
    }

    @NonNull
    private SharedPreferences getPrefs() {
        // The private "user" file holds only what AccessToken.save writes; the other login flags
        // go through UserPreferences.
        return getContext().getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    /**
     * Emitted when the stored refresh token itself is no longer valid, so no refresh is attempted
     * and the user is marked logged out.
     */
    static class ExpiredRefreshTokenException extends Exception {
    }

    @NonNull
    public Observable<Object> refreshTokenObservable() {
        return Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                final AccessToken prevToken = getToken();
                if (!prevToken.isRefreshTokenValid()) {
                    subscriber.onError(new ExpiredRefreshTokenException());
                    UserPreferences.setFacebookLoggedIn(getContext(), false);
                    return;
                }

                synchronized (mRefreshTokenSubscribers) {
                    // A valid stored token during a refresh means the new token has already been
                    // saved, so there is nothing left to wait for.
                    if (mRefreshingToken && prevToken.isValid()) {
                        subscriber.onCompleted();
                        return;
                    }

                    mRefreshTokenSubscribers.add(subscriber);

                    if (mRefreshingToken) {
                        return;
                    } else {
                        mRefreshingToken = true;
                    }
                }

                try {
                    // The blocking network call runs outside the lock so other subscribers can
                    // queue themselves while it is pending.
                    final AccessToken token = mLoginService.refresh(AccessToken.RefreshToken.from(prevToken));
                    token.save(getPrefs());
                    UserPreferences.setFacebookLoggedIn(getContext(), true);

                    synchronized (mRefreshTokenSubscribers) {
                        for (Subscriber<? super Object> sub : mRefreshTokenSubscribers) {
                            sub.onCompleted();
                        }

                        mRefreshTokenSubscribers.clear();
                    }
                } catch (RetrofitError e) {
                    // Every queued subscriber, including the one that made the call, receives the
                    // same RetrofitError, and the stored token is left unchanged.
                    synchronized (mRefreshTokenSubscribers) {
                        for (Subscriber<? super Object> sub : mRefreshTokenSubscribers) {
                            sub.onError(e);
                        }

                        mRefreshTokenSubscribers.clear();
                    }
                }

                // Cleared under the same lock that guards the check at the top, so a new
                // subscriber sees either the running refresh or a finished one.
                synchronized (mRefreshTokenSubscribers) {
                    mRefreshingToken = false;
                }
            }
        });
    }

    public void logout(@NonNull Context context) {
        // The stored token is overwritten with zero lifetimes and a zero creation time rather than
        // removed, and the Facebook logged-in flag is cleared.
        final AccessToken currentToken = getToken();
        currentToken.expires_in = 0;
        currentToken.refresh_token_expires_in = 0;
        currentToken.creationTimestamp = 0;
        currentToken.save(getPrefs());
        UserPreferences.setFacebookLoggedIn(getContext(), false);
    }

    @NonNull
    public FacebookManager.FacebookLogin login(@NonNull final Activity activity, @NonNull final FacebookManager manager, @Nullable final LoginCallback callback) {
        // First: login at facebook, ask for permissions.
        if (callback != null) {
            callback.onBusy(true);
        }

        // Returned to the caller at once; the rest of the flow runs asynchronously on new threads,
        // with the callbacks delivered on the main thread.
        final FacebookManager.FacebookLogin fbLogin = manager.startLogin(activity);
        fbLogin.login()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<FacebookUser>() {
                    @Override
                    public void call(final FacebookUser facebookUser) {
                        // Now: login with our app server; if not registered, register a new user.
                        loginAtAppstrakt(facebookUser)
                                .subscribeOn(Schedulers.newThread())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Action1<AccessToken>() {
                                    @Override
                                    public void call(AccessToken token) {
                                        // The token is saved before anything else runs, because
                                        // syncFriends below reads it and returns early while it is
                                        // invalid.
                                        token.save(getPrefs());
                                        UserPreferences.setFacebookLoggedIn(getContext(), true);
                                        UserPreferences.setFacebookFirstname(getContext(), facebookUser.firstname);
                                        UserPreferences.setFacebookLastname(getContext(), facebookUser.lastname);

                                        if (callback != null) {
                                            callback.onBusy(false);
                                            callback.onComplete();
                                        }

                                        // Tells other components of this app that favorites should
                                        // be synced now that a user token exists.
                                        Intent intent = new Intent(ACTION_SYNC_FAVORITES);
                                        intent.setPackage(getContext().getPackageName());
                                        getContext().sendBroadcast(intent);

                                        // Sync the friends list.
                                        syncFriendsAsync();

                                        // Only apps flagged as Beatswitch apps forward the
                                        // Facebook SDK's current token. Its expiry date is passed
                                        // in epoch milliseconds, which sendAccessTokenToBeatswitch
                                        // turns into a remaining duration.
                                        final CoreApp coreApp = CoreApp.from(activity);
                                        if (coreApp.isBeatswitchApp()) {
                                            final com.facebook.AccessToken currentToken = com.facebook.AccessToken.getCurrentAccessToken();
                                            sendAccessTokenToBeatswitch(getContext(), currentToken.getToken(), currentToken.getExpires().getTime(), "facebook", null);
                                        }
                                    }
                                }, new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {
                                        // Any failure here, including a 403 for an unknown user,
                                        // goes to onLoginError, which decides between registering
                                        // and reporting.
                                        onLoginError(facebookUser, throwable, callback);
                                    }
                                });
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A Facebook failure stops the flow before the app server is contacted.
                        if (callback != null) {
                            callback.onFacebookLoginError(throwable);
                        }
                    }
                });
        return fbLogin;
    }

    /**
     * This method starts a login at the app server. This will emit an {@link AccessToken} if successful, otherwise
     * the {@link RetrofitError} is emitted as an error.
     *
     * @param facebookUser The facebook user model whose uid and token are used to log in.
     * @return (Observable)
     */
    @NonNull
    private Observable<AccessToken> loginAtAppstrakt(@NonNull final FacebookUser facebookUser) {
        return Observable.create(new Observable.OnSubscribe<AccessToken>() {
            @Override
            public void call(Subscriber<? super AccessToken> subscriber) {
                final LoginUser user = new LoginUser();
                user.facebook_uid = facebookUser.facebookUid;
                user.facebook_access_token = facebookUser.facebookToken;
                user.editionIdentifier = Api.edition(getContext());
                user.festivalIdentifier = Api.festival(getContext());
                try {
                    final AccessToken token = mLoginService.login(user);
                    subscriber.onNext(token);
                    subscriber.onCompleted();
                } catch (RetrofitError e) {
                    subscriber.onError(e);
                }
            }
        });
    }

    @NonNull
    private Observable<AccessToken> registerAtAppstrakt(@NonNull final FacebookUser facebookUser) {
        return Observable.create(new Observable.OnSubscribe<AccessToken>() {
            @Override
            public void call(Subscriber<? super AccessToken> subscriber) {
                final RegistrationUser user = new RegistrationUser();
                user.facebookUid = facebookUser.facebookUid;
                user.facebookToken = facebookUser.facebookToken;
                user.email = facebookUser.email;
                user.firstname = facebookUser.firstname;
                user.lastname = facebookUser.lastname;
                user.gender = facebookUser.gender;
                user.editionIdentifier = Api.edition(getContext());
                user.festivalIdentifier = Api.festival(getContext());
                try {
                    final AccessToken token = mLoginService.register(user);
                    subscriber.onNext(token);
                    subscriber.onCompleted();
                } catch (RetrofitError e) {
                    subscriber.onError(e);
                }
            }
        });
    }

    /**
     * Decides what a failed server login means. A throwable that is not a RetrofitError, or a
     * RetrofitError with no response (for example a network failure), goes straight to onError.
     * Only an HTTP 403 response starts registration. Example: a 500 response reaches the else
     * branch and is reported through onError.
     */
    private void onLoginError(@NonNull final FacebookUser facebookUser, @NonNull Throwable t, @Nullable final LoginCallback callback) {
        if (!(t instanceof RetrofitError)) {
            if (callback != null) {
                callback.onError(t);
            }
            return;
        }

        final RetrofitError httpError = (RetrofitError)t;
        if (httpError.getResponse() != null && httpError.getResponse().getStatus() == 403) {
            // Not registered at the app server yet: register a new user.
            registerAtAppstrakt(facebookUser)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<AccessToken>() {
                        // On success, registration saves the token and the names and notifies the
                        // callback; unlike the login path, it sends no favorites broadcast and
                        // starts no friend sync.
                        @Override
                        public void call(AccessToken token) {
                            // Save the token: the user is logged in.
                            token.save(getPrefs());
                            UserPreferences.setFacebookLoggedIn(getContext(), true);
                            UserPreferences.setFacebookFirstname(getContext(), facebookUser.firstname);
                            UserPreferences.setFacebookLastname(getContext(), facebookUser.lastname);
                            if (callback != null) {
                                callback.onBusy(false);
                                callback.onComplete();
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            if (callback != null) {
                                callback.onBusy(false);
                                callback.onError(throwable);
                            }
                        }
                    });
        } else {
            // Otherwise: error.
            if (callback != null) {
                callback.onError(t);
            }
        }
    }

    public void notifyLoginStateChanged() {
        // Local broadcast only, so just receivers registered through subscribeOnLogin in this
        // process receive it.
        Intent intent = new Intent(ACTION);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    public void subscribeOnLogin(@NonNull final BroadcastReceiver subscriber) {
        // Receivers registered here stay registered until unsubscribeOnLogin is called with the
        // same instance.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(subscriber, INTENT_FILTER);
    }

    public void unsubscribeOnLogin(@NonNull final BroadcastReceiver subscriber) {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(subscriber);
    }

    public void syncFriendsAsync()
    {
        // syncFriends does blocking network and database work, so it is run on an AsyncTask
        // background thread.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                syncFriends();
                return null;
            }
        }.execute();
    }

    public void createBeatswitchFan(@NonNull final Context context)
    {
        // The fan object is built on an io thread and the result of createFan is ignored; errors
        // are only printed.
        Observable.create(new Observable.OnSubscribe<BeatswitchFanObject>() {
            @Override
            public void call(Subscriber<? super BeatswitchFanObject> subscriber) {
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(new BeatswitchFanObject(context));
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap(new Func1<BeatswitchFanObject, Observable<BeatSwitchFan>>() {
                    @Override
                    public Observable<BeatSwitchFan> call(BeatswitchFanObject fan) {
                        // Event id and access token come from CoreApp for every call, so they are
                        // read at the time of the request rather than at setup.
                        return mBeatSwitchService.createFan(CoreApp.from(context).getBeatswitchEventId(), CoreApp.from(context).getBeatswitchAccesToken(), fan);
                    }
                })
                .subscribe(new Subscriber<BeatSwitchFan>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(BeatSwitchFan fan) {
                    }
                });
    }

    public void sendAccessTokenToBeatswitch(@NonNull final Context context,
                                            final String accessToken,
                                            final long expiryTimestamp,
                                            @NonNull final String type,
                                            @Nullable final String refreshToken)
    {
        // Turns an absolute expiry in epoch milliseconds into the time still remaining. Example: a
        // token expiring one hour from now gives about 3,600,000; an already expired token gives a
        // negative value.
        final long expiresIn = expiryTimestamp - System.currentTimeMillis();
        Observable.create(new Observable.OnSubscribe<BeatswitchFanObject>() {
            @Override
            public void call(Subscriber<? super BeatswitchFanObject> subscriber) {
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(new BeatswitchFanObject(context));
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap(new Func1<BeatswitchFanObject, Observable<Response>>() {
                    @Override
                    public Observable<Response> call(BeatswitchFanObject fan) {
                        // The identity is filed under the device's advertising id taken from the
                        // freshly built BeatswitchFanObject.
                        return mBeatSwitchService.createIdentity(CoreApp.from(context).getBeatswitchEventId(), fan.advertisingId, CoreApp.from(context).getBeatswitchAccesToken(),
                                new BeatswitchIdentityObject(accessToken, expiresIn, type, refreshToken));
                    }
                })
                .subscribe(new Subscriber<Response>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(Response response) {
                    }
                });
    }

    // Default sync method to retrieve user's friends and cache those friend's favorites.
    public void syncFriends() {

        final AccessToken token = getToken();
        // Without a valid token nothing is fetched and no completion broadcast is sent.
        if (!token.isValid()) { return; }

        final PagedCall<Friend> friendFetcher = new PagedCall<Friend>() {
            @Override
            protected ApiResult<Friend> onCall(int page) {
                // Asks for 100 friends per page. Page 1 sends a null page parameter and later
                // pages send their number, so page 3 sends 3.
                return mUserService.getFriends(token.user_id, Api.edition(getContext()), 100, page == 1 ? null : page);
            }

            @Override
            protected boolean onReceivedObject(@NonNull Friend friend, @Nullable Calendar latestUpdate) {
                // Store in db.
                getFriendFavoriteRepository().deleteByFriendId(friend.getId());
                getFriendRepository().addOrUpdate(friend);
                for (FriendFavorite fav : friend.getFavorites()) {
                    getFriendFavoriteRepository().add(fav);
                }
                // Compares deleted_at, or modified_at when deleted_at is empty, with latestUpdate
                // and hands the result back to PagedCall.
                return isDateBeforeModifiedDate(TextUtils.isEmpty(friend.deleted_at) ? friend.modified_at : friend.deleted_at, latestUpdate);
            }

            @Override
            protected void onFailure(int page, RetrofitError error) {
                super.onFailure(page, error);
            }

            @Override
            protected void onCompleted() {
                // Sends the same ACTION as notifyLoginStateChanged, so login subscribers also
                // learn that the friend cache changed.
                super.onCompleted();
                Intent intent = new Intent(ACTION);
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
            }
        };

        // Start fetching with lastUpdate.
        friendFetcher.start(getContext(), Friend.class, "friends");
    }

    @NonNull
    public List<Friend> whoLikesThisPerformance(@NonNull String performanceIdentifier, int max) {
        final HashMap<String, String> value = new HashMap<>();
        value.put("performanceId", performanceIdentifier);
        List< FriendFavorite > favs = getFriendFavoriteRepository().findBy(value);
        List<Friend> result = new Vector<>();
        int i = 0;
        for (FriendFavorite fav : favs) {
            if (i < max) {
                result.add(getFriendRepository().findById(fav.friendId));
            } else {
                break;
            }
            i++;
        }
        return result;
    }

    @NonNull
    public List<Friend> getAllFriends() {
        // Cached friends are returned only while the token is valid; otherwise a new empty list is
        // returned, so old cached data is hidden after logout.
        if (getToken().isValid()) {
            return getFriendRepository().select().all();
        } else {
            return new Vector<>();
        }
    }
}
