/*
 * Builds named widgets for the music feature by asking CoreApp for the widget from the active
 * streaming module. Which module answers comes from getImplementedModule, or
 * getImplementedRadioModule for the radio widget. The feed widget is the one case built locally:
 * it inflates a stream layout when the playlist provider reports a featured stream. Some branches
 * also attach the built view to the parent, so callers must not add those views a second time.
 */
package com.briterio.musicplayer;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.briterio.base.CoreApp;
import com.briterio.base.model.provider.DataProviders;
import com.briterio.playlist.model.provider.PlaylistDataProvider;

public class WidgetFactory implements com.briterio.base.WidgetFactory
{

  /**
   * No setup is needed, since each build call resolves its module afresh.
   */
  @Override
  public void init(@NonNull Context context)
  {

  }

  @Override
  public View build(@NonNull Context context, @Nullable String widgetName, @Nullable ViewGroup parent, @Nullable Bundle args)
  {
    View view = null;

    // A featured playlist stream uses the local stream layout, and any other feed falls back to
    // the module's own feed widget.
    if ("feedwidget".equals(widgetName))
    {
      PlaylistDataProvider playlistDataProvider = DataProviders.from(context).get(PlaylistDataProvider.class);
      if (playlistDataProvider != null && playlistDataProvider.isFeaturedPlaylistStream())
      {
        // Inflated with attachToRoot false, so that attaching happens once, in the check below.
        view = LayoutInflater.from(context).inflate(R.layout.stream_view_feedwidget, parent, false);
      }
      else
      {
        view = CoreApp.from(context).getWidget(context, getImplementedModule(context), "feedwidget", parent, args);
      }

      // Feed, artist, favorites and feature toggle views are added to the parent here, while the
      // other names return an unattached view.
      if ( parent != null && view != null )
        parent.addView(view);
    }
    else if ("artistwidget".equals(widgetName))
    {
      view = CoreApp.from(context).getWidget(context, getImplementedModule(context), "artistwidget", parent, args);

      if ( parent != null && view != null )
        parent.addView(view);
    }
    else if ("favorites".equals(widgetName))
    {
      view = CoreApp.from(context).getWidget(context, getImplementedModule(context), "favorites", parent, args);

      if ( parent != null && view != null )
        parent.addView(view);
    }
    else if ("radiowidget".equals(widgetName))
    {
      view = CoreApp.from(context).getWidget(context, getImplementedRadioModule(context), "radiowidget", parent, args);
	}
    else if ("musicmoredialog".equals(widgetName) && args != null)
    {
      view = CoreApp.from(context).getWidget(context, getImplementedModule(context), "musicmoredialog", parent, args);
	}
	else if ("musicpopup".equals(widgetName))
	{
      CoreApp.from(context).getWidget(context, getImplementedModule(context), "musicpopup", parent, null);
	}
    else if ("featuretoggle".equals(widgetName)) {
      view = CoreApp.from(context).getWidget(context, getImplementedModule(context), "featuretoggle", parent, args);

      if ( parent != null && view != null )
        parent.addView(view);
    }
    else if ("artistrecommendationwidget".equals(widgetName)) {
      view = CoreApp.from(context).getWidget(context, getImplementedModule(context), "artistrecommendationwidget", parent, args);
    }

    // Unknown or null widget names leave view as null.
    return view;
  }


  /**
   * Spotify takes precedence over Deezer when both are installed, and an empty string is returned
   * when neither is.
   */
  public static String getImplementedModule(@NonNull Context context)
  {
    return CoreApp.from(context).hasModule("com.briterio.spotify") ? "com.briterio.spotify" : CoreApp.from(context).hasModule("com.briterio.deezer") ? "com.briterio.deezer" : "";
  }
    
  /**
   * Uses the same precedence as getImplementedModule, applied to the radio modules.
   */
  public static String getImplementedRadioModule(@NonNull Context context)
  {
    return CoreApp.from(context).hasModule("com.briterio.spotifyradio") ? "com.briterio.spotifyradio" : CoreApp.from(context).hasModule("com.briterio.deezerradio") ? "com.briterio.deezerradio" : "";
  }
}
