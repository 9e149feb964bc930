/*
 * Top-level wrapper holding a single data envelope for a fan.
 */
package com.briterio.facebookconnect.model.model.beatswitch;

public class BeatSwitchFan {
	public BeatSwitchData data;
}
