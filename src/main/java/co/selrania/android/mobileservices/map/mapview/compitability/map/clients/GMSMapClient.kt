/*
 * Adapts a Google Maps GoogleMap to the library's IMSMap interface, so callers can drive a map
 * without touching the provider's types. Reads take the live value from the wrapped map and wrap
 * it in a library type through create or fromGMS, with nothing cached between reads. Commands and
 * setters go the other way: they unwrap the library argument through its gms-prefixed property and
 * forward the call. Listener setters install Google callbacks that wrap each LatLng or Marker
 * before calling the caller's listener. The only state held is the wrapped map itself.
 */
package co.selrania.android.mobileservices.map.mapview.compitability.map.clients

import android.annotation.SuppressLint
import android.util.Log
import android.view.View
import co.selrania.android.mobileservices.core.extra.MSUnknownServiceHostException
import co.selrania.android.mobileservices.map.mapview.compitability.cameraposition.MSCameraPosition
import co.selrania.android.mobileservices.map.mapview.compitability.cameraupdate.MSCameraUpdate
import co.selrania.android.mobileservices.map.mapview.compitability.groundoverlay.IMSGroundOverlayOptions
import co.selrania.android.mobileservices.map.mapview.compitability.latlong.MSLatLng
import co.selrania.android.mobileservices.map.mapview.compitability.latlong.MSLatLngBounds
import co.selrania.android.mobileservices.map.mapview.compitability.map.IMSMap
import co.selrania.android.mobileservices.map.mapview.compitability.map.MSMap
import co.selrania.android.mobileservices.map.mapview.compitability.marker.IMSMarker
import co.selrania.android.mobileservices.map.mapview.compitability.marker.MSMarker
import co.selrania.android.mobileservices.map.mapview.compitability.markeroptions.IMSMarkerOptions
import co.selrania.android.mobileservices.map.mapview.compitability.polygon.IMSPolygon
import co.selrania.android.mobileservices.map.mapview.compitability.polygon.MSPolygon
import co.selrania.android.mobileservices.map.mapview.compitability.polygonoptions.IMSPolygonOptions
import co.selrania.android.mobileservices.map.mapview.compitability.polyline.IMSPolylineOptions
import co.selrania.android.mobileservices.map.mapview.compitability.projection.IMSProjection
import co.selrania.android.mobileservices.map.mapview.compitability.projection.MSProjection
import co.selrania.android.mobileservices.map.mapview.compitability.style.MSMapStyleOptions
import co.selrania.android.mobileservices.map.mapview.compitability.uisettings.IMSUiSettings
import co.selrania.android.mobileservices.map.mapview.compitability.uisettings.MSUiSettings
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.RuntimeRemoteException
import com.huawei.hms.maps.HuaweiMap

/**
 * gmsMap is also exposed through IMSMap, so callers can reach Google-only features on the same map
 * this client drives.
 */
class GMSMapClient(override val gmsMap: GoogleMap) : IMSMap {

	// This client only wraps Google maps; there is no Huawei map behind it.
	override val hmsMap: HuaweiMap
		get() = throw MSUnknownServiceHostException("Map")

	/**
	 * A new wrapper is built from the map's current camera position on every read.
	 */
	override val cameraPosition: MSCameraPosition
		get() = MSCameraPosition.create(gmsMap.cameraPosition)

	override val maxZoomLevel: Float
		get() = gmsMap.maxZoomLevel

	override val minZoomLevel: Float
		get() = gmsMap.minZoomLevel

	override var isMyLocationEnabled: Boolean
		/**
		 * Declares RuntimeRemoteException so Java callers see that reading this flag may throw it.
		 */
		@Throws(RuntimeRemoteException::class)
		get() = gmsMap.isMyLocationEnabled
		/**
		 * Lint's permission check is suppressed, so the caller must already hold location
		 * permission before setting true, or the Google SDK throws a SecurityException.
		 */
		@SuppressLint("MissingPermission")
		set(value) {
			gmsMap.isMyLocationEnabled = value
		}

	override val projection: IMSProjection
		get() = MSProjection.create(gmsMap.projection)

	/**
	 * Converts between Google's integer map-type constants and MSMap.MapType in both directions.
	 */
	override var mapType: MSMap.MapType
		get() = MSMap.MapType.fromGMS(gmsMap.mapType)
		set(value) {
			gmsMap.mapType = value.asGMS
		}

	override val uiSettings: IMSUiSettings
		get() = MSUiSettings.create(gmsMap.uiSettings)

	override fun moveCamera(cameraUpdate: MSCameraUpdate) {
		// The update must have been built for Google: a null gmsCameraUpdate throws
		// NullPointerException before the map is touched, and the same holds for both
		// animateCamera overloads.
		gmsMap.moveCamera(cameraUpdate.gmsCameraUpdate!!)
	}

	override fun animateCamera(cameraUpdate: MSCameraUpdate) {
		gmsMap.animateCamera(cameraUpdate.gmsCameraUpdate!!)
	}

	override fun animateCamera(cameraUpdate: MSCameraUpdate, cancelableCallback: MSMap.CancelableCallback) {
		// Bridges Google's callback to the library one, forwarding onFinish and onCancel
		// one-to-one.
		val callback = object : GoogleMap.CancelableCallback {
			override fun onFinish() {
				cancelableCallback.onFinish()
			}

			override fun onCancel() {
				cancelableCallback.onCancel()
			}
		}
		gmsMap.animateCamera(cameraUpdate.gmsCameraUpdate!!, callback)
	}

	override fun setOnCameraIdleListener(listener: MSMap.OnCameraIdleListener) {
		// Google keeps one listener of each kind, so each setter here replaces any listener set
		// before.
		gmsMap.setOnCameraIdleListener { listener.onCameraIdle() }
	}

	override fun stopAnimation() {
		gmsMap.stopAnimation()
	}

	override fun addPolyline(options: IMSPolylineOptions) {
		gmsMap.addPolyline(options.gmsPolylineOptions)
	}

	override fun addPolygon(options: IMSPolygonOptions): IMSPolygon {
		// The added polygon is returned wrapped so the caller can change or remove it later.
		return MSPolygon.create(gmsMap.addPolygon(options.gmsPolygonOptions))
	}

	override fun addMarker(marker: IMSMarkerOptions): IMSMarker {
		// The Google result is asserted non-null, so a missing marker throws here instead of being
		// wrapped.
		return MSMarker.create(gmsMap.addMarker(marker.gmsMarkerOptions)!!)
	}

	override fun addGroundOverlay(groundOverlay: IMSGroundOverlayOptions) {
		gmsMap.addGroundOverlay(groundOverlay.gmsGroundOverlayOptions)
	}

	override fun setPadding(left: Int, top: Int, right: Int, bottom: Int) {
		gmsMap.setPadding(left, top, right, bottom)
	}

	override fun setMapStyle(mapStyle: MSMapStyleOptions): Boolean {
		// Returns false without calling the map when the options hold no Google style; otherwise
		// it returns Google's result, which is false when the style JSON cannot be parsed.
		return if (mapStyle.gmsMapStyleOptions != null) {
			gmsMap.setMapStyle(mapStyle.gmsMapStyleOptions)
		} else {
			Log.d("Map", "Failed to load google map style config")
			false
		}
	}

	override fun setMaxZoomPreference(maxZoom: Float) {
		gmsMap.setMaxZoomPreference(maxZoom)
	}

	override fun setMinZoomPreference(minZoom: Float) {
		gmsMap.setMinZoomPreference(minZoom)
	}

	override fun setLatLngBoundsForCameraTarget(bounds: MSLatLngBounds) {
		// Limits where the camera target may go; the bounds are converted with asGms.
		gmsMap.setLatLngBoundsForCameraTarget(bounds.asGms)
	}

	override fun setOnMapClickListener(listener: MSMap.OnMapClickListener) {
		gmsMap.setOnMapClickListener { latLng -> listener.onMapClick(MSLatLng.create(latLng))}
	}

	override fun setOnCameraMoveListener(listener: MSMap.OnCameraMoveListener) {
		gmsMap.setOnCameraMoveListener { listener.onCameraMove() }
	}

	override fun setOnInfoWindowClickListener(listener: MSMap.OnInfoWindowClickListener) {
		gmsMap.setOnInfoWindowClickListener {
			listener.onInfoWindowClick(MSMarker.create(it))
		}
	}

	override fun setOnMarkerClickListener(listener: MSMap.OnMarkerClickListener) {
		// The listener's Boolean becomes the lambda's result: true consumes the click and stops
		// Google's default of centering on the marker and opening its info window.
		gmsMap.setOnMarkerClickListener {  gmsMarker ->
			listener.onMarkerClick(MSMarker.create(gmsMarker))
		}

	}

	override fun setOnMarkerDragListener(listener: MSMap.OnMarkerDragListener) {
		// Each drag phase wraps the same Google marker in a fresh MSMarker before forwarding.
		gmsMap.setOnMarkerDragListener(object : GoogleMap.OnMarkerDragListener {
			override fun onMarkerDragEnd(marker: Marker) {
				if (marker != null) {
					listener.onMarkerDragEnd(MSMarker.create(marker))
				}
			}

			override fun onMarkerDragStart(marker: Marker) {
				if (marker != null) {
					listener.onMarkerDragStart(MSMarker.create(marker))
				}
			}

			override fun onMarkerDrag(marker: Marker) {
				if (marker != null) {
					listener.onMarkerDrag(MSMarker.create(marker))
				}
			}

		})
	}

	override fun setInfoWindowAdapter(infoWindowAdapter: MSMap.InfoWindowAdapter) {
		// Google calls getInfoWindow first and uses getInfoContents inside its default frame only
		// when that returns null, so the adapter's two methods keep that order.
		gmsMap.setInfoWindowAdapter(object : GoogleMap.InfoWindowAdapter {
			override fun getInfoContents(marker: Marker): View? {
				return if (marker != null) {
					infoWindowAdapter.getInfoContents(MSMarker.create(marker))

				} else {
					null
				}

			}

			override fun getInfoWindow(marker: Marker): View? {
				return if(marker  != null) {
					infoWindowAdapter.getInfoWindow(MSMarker.create(marker))
				} else {
					null
				}
			}

		})
	}

	override fun setOnMapLoadedCallback(listener: MSMap.OnMapLoadedCallback) {
		gmsMap.setOnMapLoadedCallback { listener.onMapLoaded() }
	}

	override fun setOnPolylineClickListener(listener: MSMap.OnPolylineClickListener) = Unit

	override fun clear() {
		// Removes every marker, polygon, polyline and ground overlay added to the map.
		gmsMap.clear()
	}
}
