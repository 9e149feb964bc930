/*
 * Gson body describing a token from an identity provider, with hyphenated JSON keys; the
 * constructor replaces the default provider with the one passed in.
 */
package com.briterio.facebookconnect.model.model.beatswitch;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

public class BeatswitchIdentityObject {
    /*
     * identity-provider: "facebook",
     * access-token: 'xxxxxxxxxxxxxxxxxxxx',
     * expires-in: 1234567
     * refresh-token: 'optionnal-refresh-token
     *
     */

    @SerializedName("identity-provider")
    public String identityProvider = "facebook";

    @SerializedName("access-token")
    public String accessToken;

    @SerializedName("expires-in")
    public long expiresIn;

    @SerializedName("refresh-token")
    public String refreshToken;

    public BeatswitchIdentityObject(@NonNull String accessToken, long expiresIn, @NonNull String identityProvider, String refreshToken) {
        this.identityProvider = identityProvider;
        this.accessToken = accessToken;
        this.expiresIn = expiresIn;
        // A null refresh token leaves the field null, and Gson omits null fields by default when
        // serializing.
        if(refreshToken != null)
            this.refreshToken = refreshToken;
    }
}
