/*
 * Wraps the Facebook SDK login flow as RxJava Observables. startLogin creates a FacebookLogin that
 * holds the activity weakly. Its login() first runs the SDK login dialog and then, once that
 * completes without emitting, fetches the profile with a Graph me request and emits it as a
 * FacebookUser. The hosting activity must forward onActivityResult to the FacebookLogin after
 * loginAtFacebook has been called, or no login outcome is delivered.
 */
package com.briterio.facebookconnect.model.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.briterio.base.CoreApp;
import com.briterio.base.model.provider.DataProvider;
import com.briterio.facebookconnect.model.model.FacebookUser;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.lang.ref.WeakReference;
import java.util.Arrays;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;

/**
 * Manager for requesting things from an data provider and make them available as models.
 */
public class FacebookManager extends DataProvider {

    public FacebookLogin startLogin(@NonNull Activity activity) {
        return new FacebookLogin(this, activity);
    }

    public void logout(@NonNull Context context) {
        // Clears the current login through the SDK's LoginManager singleton.
        LoginManager.getInstance().logOut();
    }

    public static class FacebookLogin {
        /**
         * Set when the login Observable is subscribed and nulled after one terminal event, so any
         * later callback signals nothing.
         */
        private Subscriber<? super FacebookUser> mLoginSubscriber;
        private FacebookManager mFacebookManager;
        /**
         * Held weakly so a pending login does not keep the activity alive; each login outcome sets
         * the reference itself to null.
         */
        private WeakReference<Activity> mActivity;
        private CallbackManager mCallbackManager;

        public FacebookLogin(@NonNull FacebookManager facebookManager, @NonNull Activity activity) {
            mFacebookManager = facebookManager;
            mActivity = new WeakReference<>(activity);
        }

        /**
         * Registers the SDK callback as soon as this is called, but the dialog opens only when the
         * returned Observable is subscribed. That Observable never emits: success completes it,
         * cancel fails it with UserCancelledException, and an SDK error is passed through.
         */
        public Observable<FacebookUser> loginAtFacebook() {
            // register for the result of the Facebook login
            mCallbackManager = CallbackManager.Factory.create();
            LoginManager.getInstance().registerCallback(mCallbackManager,
                    new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            // notify login success
                            if (mLoginSubscriber != null) {
                                mLoginSubscriber.onCompleted();
                                mLoginSubscriber = null;
                            }

                            // Passes the SDK a null callback for this CallbackManager and drops
                            // the activity, ending this login session.
                            LoginManager.getInstance().registerCallback(mCallbackManager,null);
                            mActivity = null;
                        }

                        // User cancelled without logging in
                        @Override
                        public void onCancel() {
                            // notify login cancel
                            if (mLoginSubscriber != null) {
                                mLoginSubscriber.onError(new UserCancelledException());
                                mLoginSubscriber = null;
                            }

                            LoginManager.getInstance().registerCallback(mCallbackManager,null);
                            mActivity = null;
                        }

                        // User tried logging in, but there was an error
                        @Override
                        public void onError(FacebookException exception) {
                            // notify error
                            if (mLoginSubscriber != null) {
                                mLoginSubscriber.onError(exception);
                                mLoginSubscriber = null;
                            }

                            LoginManager.getInstance().registerCallback(mCallbackManager,null);
                            mActivity = null;
                        }
                    });

            return Observable.create(new Observable.OnSubscribe<FacebookUser>() {
                @Override
                public void call(Subscriber<? super FacebookUser> subscriber) {
                    mLoginSubscriber = subscriber;
                    // The Observable must be subscribed before any login outcome, since each
                    // outcome nulls mActivity. Beatswitch apps request friends, likes, location
                    // and birthday on top of profile and email.
                    if(CoreApp.from(mActivity.get()).isBeatswitchApp()) {
                        // Open a Facebook login screen asking for permission data in Beatswitch
                        LoginManager.getInstance().logInWithReadPermissions(mActivity.get(), Arrays.asList("public_profile", "email", "user_friends", "user_likes", "user_location", "user_birthday"));
                    } else {
                        // Open a Facebook login screen asking for permission
                        LoginManager.getInstance().logInWithReadPermissions(mActivity.get(), Arrays.asList("public_profile", "email"));
                    }
                }
            });
        }

        /**
         * Only valid after loginAtFacebook, which creates mCallbackManager.
         */
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }

        /**
         * Emits one FacebookUser from a Graph me request made with the SDK's current access token,
         * then completes; the result arrives on the SDK's async callback.
         */
        public Observable<FacebookUser> getMe() {
            return Observable.create(new Observable.OnSubscribe<FacebookUser>() {
                @Override
                public void call(final Subscriber<? super FacebookUser> subscriber) {
                    // retrieve user information too from Facebook
                    GraphRequest request = GraphRequest.newMeRequest(
                            AccessToken.getCurrentAccessToken(),
                            new GraphRequest.GraphJSONObjectCallback() {

                                @Override
                                public void onCompleted(JSONObject object, GraphResponse response) {
                                    FacebookUser facebookUser = new FacebookUser();
                                    try {
                                        // getString throws if id, first_name, last_name or email
                                        // is missing, and a null object throws too; either way the
                                        // subscriber gets onError. Only gender falls back, to "x".
                                        facebookUser.facebookUid = object.getString("id");
                                        facebookUser.facebookToken = response.getRequest().getAccessToken().getToken();
                                        facebookUser.firstname = object.getString("first_name");
                                        facebookUser.lastname = object.getString("last_name");
                                        facebookUser.gender = object.optString("gender", "x");
                                        facebookUser.email = object.getString("email");
                                        subscriber.onNext(facebookUser);
                                        subscriber.onCompleted();
                                    } catch (Exception e) {
                                        subscriber.onError(e);
                                    }
                                }
                            });

                    Bundle parameters = new Bundle();
                    parameters.putString("fields", "id,first_name,last_name,gender,email");
                    request.setParameters(parameters);
                    request.executeAsync();
                }
            });
        }

        public Observable<FacebookUser> login() {
            // concatWith subscribes to getMe only after loginAtFacebook completes, so a cancel or
            // error ends the chain before any Graph request.
            return loginAtFacebook().concatWith(getMe());
        }

    }

    /**
     * Package-private, so code outside this package can only see it as a plain Exception.
     */
    static class UserCancelledException extends Exception {

    }
}
