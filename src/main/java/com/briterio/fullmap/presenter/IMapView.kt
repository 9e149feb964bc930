package com.briterio.fullmap.presenter

import android.content.Context

import co.selrania.android.mobileservices.map.mapview.compitability.groundoverlay.IMSGroundOverlayOptions
import co.selrania.android.mobileservices.map.mapview.compitability.latlong.MSLatLngBounds
import co.selrania.android.mobileservices.map.mapview.compitability.marker.IMSMarker
import co.selrania.android.mobileservices.map.mapview.compitability.markeroptions.IMSMarkerOptions

import com.briterio.base.model.service.LiveFriend

interface IMapView {

    /**
     * Nullable, so callers must handle a view that has no context. A function, so that a
     * Fragment's own getContext() implements it.
     */
    fun getContext(): Context?

    fun limitMap(bounds: MSLatLngBounds)
    /**
     * Both flags default to false, so a plain call moves the camera without padding or animation.
     */
    fun focusOn(bounds: MSLatLngBounds, addPadding: Boolean = false, animated: Boolean = false)
    fun addMarker(marker: IMSMarkerOptions): IMSMarker?
    fun addGroundOverlay(overlay: IMSGroundOverlayOptions)
    /**
     * Takes the whole MapPoi rather than built options, unlike addMarker and addGroundOverlay.
     */
    fun addPolygon(poi: MapPresenter.MapPoi)

    fun selectFriend(friend: LiveFriend, animated: Boolean)
    /**
     * The marker options are passed alongside the poi so the view can restyle the selected marker.
     */
    fun selectPoi(poi: MapPresenter.MapPoi, marker: IMSMarkerOptions, animated: Boolean)
    fun deselectPoi()
}

// The presenter reads view.context, as it would on a Fragment.
val IMapView.context: Context? get() = getContext()
