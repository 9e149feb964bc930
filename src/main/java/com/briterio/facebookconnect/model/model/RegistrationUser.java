/*
 * Plain public-field holder carrying the same Facebook profile fields as FacebookUser plus the
 * edition and festival identifiers.
 */
package com.briterio.facebookconnect.model.model;

/**
 * Body of the app server's registration call, for a Facebook user the server does not know yet.
 */
public class RegistrationUser {
	public String facebookUid;
	public String facebookToken;
	public String email;
	public String firstname;
	public String lastname;
	public String gender;
	public String editionIdentifier;
	public String festivalIdentifier;
}
