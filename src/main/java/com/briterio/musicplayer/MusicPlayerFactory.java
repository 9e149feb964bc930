/*
 * Forwards each factory call to the music module's own implementation, which it looks up through
 * CoreApp using the module name chosen by WidgetFactory.getImplementedModule and
 * MusicPlayerFactory.class as the feature key. Every method repeats that lookup on each call
 * instead of caching it, and returns null when no module supplies the feature.
 */
package com.briterio.musicplayer;

import android.content.Context;

import androidx.annotation.NonNull;

import com.briterio.base.CoreApp;
import com.briterio.musicplayer.player.core.MusicPlayer;

public class MusicPlayerFactory implements MusicPlayerFactoryInterface
{
	@Override
	public MusicPlayer getMusicPlayer(@NonNull Context context)
	{
		MusicPlayerFactoryInterface moduleFactory = CoreApp.from(context).getModuleFeature(WidgetFactory.getImplementedModule(context), MusicPlayerFactory.class);
		// A null here means no installed module registered the feature, so callers must handle the
		// absence of a player.
		return moduleFactory != null ? moduleFactory.getMusicPlayer(context) : null;
	}

	@Override
	public String getTitle(@NonNull Context context)
	{
		MusicPlayerFactoryInterface moduleFactory = CoreApp.from(context).getModuleFeature(WidgetFactory.getImplementedModule(context), MusicPlayerFactory.class);
		return moduleFactory != null ? moduleFactory.getTitle(context) :  null;
	}

	@Override
	public String getAnalyticsPrefix(@NonNull Context context)
	{
		MusicPlayerFactoryInterface moduleFactory = CoreApp.from(context).getModuleFeature(WidgetFactory.getImplementedModule(context), MusicPlayerFactory.class);
		return moduleFactory != null ? moduleFactory.getAnalyticsPrefix(context) :  null;
	}
}
