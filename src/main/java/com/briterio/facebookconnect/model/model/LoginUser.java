/*
 * Plain public-field holder; the uid and token fields use snake-case names, while the identifiers
 * use camel case.
 */
package com.briterio.facebookconnect.model.model;

/**
 * Body of the app server's login call: the Facebook uid and access token of the user, for one
 * festival edition.
 */
public class LoginUser {
	public String facebook_uid;
	public String facebook_access_token;
	public String editionIdentifier;
	public String festivalIdentifier;
}
