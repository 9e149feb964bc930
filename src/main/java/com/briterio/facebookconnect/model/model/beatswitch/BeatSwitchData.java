/*
 * Envelope pairing a fan attributes object with its id and type.
 */
package com.briterio.facebookconnect.model.model.beatswitch;

public class BeatSwitchData {
	public BeatswitchFanObject attributes;
	public String id;
	public String type;
}
