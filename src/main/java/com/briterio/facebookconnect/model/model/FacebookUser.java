/*
 * Plain mutable holder with public fields and no logic; every field may be null until something
 * sets it.
 */
package com.briterio.facebookconnect.model.model;

/**
 * The Facebook user as read from the Graph "me" request after a Facebook login: the uid and access
 * token used to log in at the app server, and the profile fields sent on registration.
 */
public class FacebookUser {
	public String facebookUid;
	public String facebookToken;
	public String firstname;
	public String lastname;
	public String gender;
	public String email;
}
