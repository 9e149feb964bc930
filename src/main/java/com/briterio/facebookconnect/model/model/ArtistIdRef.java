/*
 * Wraps an integer id; the String constructor parses decimal text, throwing NumberFormatException
 * otherwise.
 */
package com.briterio.facebookconnect.model.model;

import androidx.annotation.NonNull;

public class ArtistIdRef {
	public int id;

	public ArtistIdRef() {}

	public ArtistIdRef(int id) {
		this.id = id;
	}

	public ArtistIdRef(@NonNull String id) {
		this.id = Integer.parseInt(id, 10);
	}
}
