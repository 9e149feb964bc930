/*
 * Shows a full-screen map with selectable points and live friend locations, acting as the view
 * that MapPresenter drives through the IMapView callbacks. The presenter is built in onCreate from
 * the parent fragment's arguments, the map view is started and the presenter attached in
 * onViewCreated, and the map itself only arrives later in onMapReady. From then on the presenter
 * calls addMarker, addPolygon, focusOn, selectPoi, selectFriend and deselectPoi, while map,
 * selection and tap events flow back into it. A bottom panel (poi_container) shows the selection
 * and switches between a fixed collapsed height and a MATCH_PARENT expanded state through onClick
 * and swipe callbacks. The map, selectedPoi, selectedMarker and windowInsets fields are shared by
 * all of these paths.
 */
package com.briterio.fullmap.view

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

import co.selrania.android.application.util.ScreenUtils
import co.selrania.android.mobileservices.core.MSCore
import co.selrania.android.mobileservices.core.enums.MSHostMode
import co.selrania.android.mobileservices.map.mapview.compitability.cameraupdate.MSCameraUpdate
import co.selrania.android.mobileservices.map.mapview.compitability.groundoverlay.IMSGroundOverlayOptions
import co.selrania.android.mobileservices.map.mapview.compitability.latlong.MSLatLng
import co.selrania.android.mobileservices.map.mapview.compitability.latlong.MSLatLngBounds
import co.selrania.android.mobileservices.map.mapview.compitability.map.IMSMap
import co.selrania.android.mobileservices.map.mapview.compitability.map.MSMap
import co.selrania.android.mobileservices.map.mapview.compitability.marker.IMSMarker
import co.selrania.android.mobileservices.map.mapview.compitability.markeroptions.IMSMarkerOptions
import co.selrania.android.mobileservices.map.mapview.compitability.polygonoptions.MSPolygonOptions
import co.selrania.android.mobileservices.map.mapview.view.MSMapView
import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.ui.util.afterLayout
import co.selrania.android.ui.util.setHeight
import co.selrania.android.ui.widget.NoveButton

import com.briterio.base.CoreApp
import com.briterio.base.analytics.Analytics
import com.briterio.base.model.service.FriendService
import com.briterio.base.model.service.LiveFriend
import com.briterio.base.util.StyleUtil
import com.briterio.base.view.CoreFragment
import com.briterio.fullmap.R
import com.briterio.fullmap.presenter.IMapView
import com.briterio.fullmap.presenter.MapPresenter
import com.briterio.pois.view.FavoriteButton
import com.briterio.pois.view.SimplePoiView
import com.briterio.webview.view.RichTextWebView
import com.squareup.picasso.Picasso

import dev.chrisbanes.insetter.Insetter
import dev.chrisbanes.insetter.OnApplyInsetsListener
import dev.chrisbanes.insetter.ViewState

/**
 * Serves as the presenter's view and as its own listener for map taps, marker taps, map readiness
 * and button clicks, so one onClick handles the background button, the more button and both swipe
 * gestures.
 */
class MapFragment : CoreFragment(), MSMap.OnMapClickListener, MSMap.OnMarkerClickListener, IMapView, View.OnClickListener, MSMap.OnMapReadyCallback {

    /**
     * Stays null until onMapReady and is cleared in onDestroyView, so every map call goes through
     * ?. and does nothing outside that window.
     */
    private var map: IMSMap? = null
    private lateinit var presenter: MapPresenter
    /**
     * Holds the one highlight marker added by selectPoi; it is removed before a new one is added
     * and again in deselectPoi.
     */
    private var selectedMarker: IMSMarker? = null
    /**
     * onClick returns at once while this is null.
     */
    var selectedPoi: MapPresenter.MapPoi? = null
        private set
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Holds top = system top inset plus 48dp and bottom = system bottom inset, in pixels; both
     * stay 0 until the inset listener first runs.
     */
    private var windowInsets = Rect()
    /**
     * Panel heights in dp, converted with dp2px at each use: 80 for a point without body text, 180
     * for one with text and for the slide animations.
     */
    private var poiInfoHeight = 80f
    private var poiDetailHeight = 180f

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Create presenter
        presenter = MapPresenter(context!!)
        // These values are passed in through the arguments of the parent fragment
        presenter.setPoiId(parentFragment?.arguments?.getInt("id", -1) ?: -1)
        presenter.setFriendId(parentFragment?.arguments?.getString("friend_name"))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fullmap_fragment, container, false)
        when {
            // Only the GOOGLE_SERVICES host mode gets onCreateViewRoot with the saved state; every
            // other mode skips this call.
            MSCore.getServicesHostMode() == MSHostMode.GOOGLE_SERVICES -> {
                view.findViewById<MSMapView>(R.id.map_fragment).onCreateViewRoot(savedInstanceState)
            }
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Listen to clicks
        requireView().findViewById<NoveButton>(R.id.bg).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.poi_btn_more).setOnClickListener(this)
        // Start the map, and set the listener
        requireView().findViewById<MSMapView>(R.id.map_fragment).onCreate(null)
        requireView().findViewById<MSMapView>(R.id.map_fragment).getMapAsync(this)
        // Start the presenter
        presenter.attachView(this)
    }

    override fun onMapReady(map: IMSMap) {
        this.map = map
        // Let the presenter know the map is ready
        presenter.onMapReady(arguments?.getBoolean("Arguments.HidePOI", true) ?: true)
        // If the fragment is already detached, the presenter has still been told, but no
        // listeners, UI settings or insets are set up.
        val context = context ?: return

        // Map is ready
        map.setOnMapClickListener(this)
        map.setOnMarkerClickListener(this)

        map.uiSettings.isZoomControlsEnabled = true
        map.uiSettings.isTiltGesturesEnabled = true
        map.uiSettings.isMyLocationButtonEnabled = true
        map.uiSettings.isCompassEnabled = true

        // Below API 20 no inset listener is installed, so windowInsets stays all zero.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            view?.let {
                Insetter.setOnApplyInsetsListener(it, object : OnApplyInsetsListener {
                    override fun onApplyInsets(view: View, insets: WindowInsetsCompat, initialState: ViewState) {

                        // Adds 48dp to the status bar inset; for example a 48px inset at density 2
                        // gives 48 + 96 = 144px.
                        windowInsets.top = insets.systemWindowInsetTop + ScreenUtils.dp2px(view.context, 48f).toInt()
                        windowInsets.bottom = insets.systemWindowInsetBottom

                        // Padding keeps the map controls and camera fits clear of the system bars
                        // and the 48dp strip.
                        map.setPadding(0, windowInsets.top, 0, windowInsets.bottom)

                        requireView().findViewById<FrameLayout>(R.id.poi_container).apply {
                            // Only the bottom padding changes; panel heights set elsewhere add
                            // paddingBottom so the content sits above the navigation bar.
                            setPadding(paddingLeft, paddingTop, paddingRight, windowInsets.bottom)
                        }

                    }
                })
            }
        }

        // Enables the my-location layer when either the fine or the coarse permission is already
        // granted; no permission is requested here.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            map.isMyLocationEnabled = true
        }
    }

    override fun onDestroyView() {
        // The map view is destroyed first, then the presenter is detached so it stops calling
        // back, and the map reference is dropped.
        view?.findViewById<MSMapView>(R.id.map_fragment)?.onDestroy()
        super.onDestroyView()
        presenter.attachView(null)
        map = null
    }

    override fun onClick(v: View?) {
        // Toggles the panel for the current point between its collapsed and expanded states.
        val selectedPoi = selectedPoi ?: return
        val poi = selectedPoi.poi
        // With a null or blank body there is nothing to expand, so the panel is just reset to 80dp
        // plus bottom padding, e.g. 240px plus padding at density 3.
        if (poi?.body.isNullOrBlank()) {
            requireView().findViewById<FrameLayout>(R.id.poi_container).apply {
                setHeight(ScreenUtils.dp2px(this@MapFragment.context!!, poiInfoHeight).toInt() + paddingBottom)
            }
            return
        }
        val layoutParams = requireView().findViewById<FrameLayout>(R.id.poi_container).layoutParams
        // A MATCH_PARENT height marks the expanded state, so this branch collapses the panel.
        if (layoutParams != null && layoutParams.height == ViewGroup.LayoutParams.MATCH_PARENT) {
            requireView().findViewById<RichTextWebView>(R.id.webviewDetail).visibility = View.VISIBLE
            val newPoiContainerHeight = ScreenUtils.dp2px(context!!, poiDetailHeight).toInt()
            // Slides the panel down until only the new height shows: height - newHeight -
            // paddingTop, e.g. 2000 - 540 - 144 = 1316px.
            requireView().findViewById<FrameLayout>(R.id.poi_container).animate()
                    .setInterpolator(DecelerateInterpolator())
                    .translationY((requireView().findViewById<FrameLayout>(R.id.poi_container).height - newPoiContainerHeight - requireView().findViewById<FrameLayout>(R.id.poi_container).paddingTop).toFloat())
                    .withEndAction {
                        // Translation is reset before the resize so the panel lands at its final
                        // height in place instead of jumping by the animated offset. Nothing is
                        // left to resize once the view is gone.
                        val poiContainer = view?.findViewById<FrameLayout>(R.id.poi_container) ?: return@withEndAction
                        poiContainer.translationY = 0f
                        poiContainer.apply {
                            // The collapsed panel does not reach the status bar, so its top inset
                            // padding is dropped.
                            setPadding(paddingLeft, 0, paddingRight, paddingBottom)
                        }
                        poiContainer.setHeight(newPoiContainerHeight + poiContainer.paddingBottom)
                    }
            // While collapsed, scrolling is turned off; the expand branch turns it back on.
            requireView().findViewById<ToggleScrollView>(R.id.bodyScrollView).scrollingEnabled = false
        } else {
            requireView().findViewById<RichTextWebView>(R.id.webviewDetail).visibility = View.VISIBLE

            // The current height is read before switching to MATCH_PARENT so the expanded panel
            // can start exactly where the collapsed one ends.
            val currentHeight = requireView().findViewById<FrameLayout>(R.id.poi_container).height
            requireView().findViewById<FrameLayout>(R.id.poi_container).setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
            requireView().findViewById<FrameLayout>(R.id.poi_container).apply {
                setPadding(paddingLeft, windowInsets.top, paddingRight, paddingBottom)
            }
            // Offsets the full-height panel so its top matches the old one, e.g. map 2000px,
            // current 540px, inset 144px gives 1316px, then animates it to 0.
            requireView().findViewById<FrameLayout>(R.id.poi_container).translationY = (requireView().findViewById<MSMapView>(R.id.map_fragment).height - currentHeight - windowInsets.top).toFloat()
            requireView().findViewById<FrameLayout>(R.id.poi_container).animate()
                    .setInterpolator(DecelerateInterpolator())
                    .translationY(0f)
                    .withEndAction(null)
            // The selection is reported to analytics only when the panel expands and the point has
            // a name.
            selectedPoi.poi?.name?.let {
                Analytics.getAnalytics().trackPoiSelected(it, selectedPoi.poi?.id.toString())
            }
            requireView().findViewById<ToggleScrollView>(R.id.bodyScrollView).scrollingEnabled = true
        }
    }

    override fun onStart() {
        // The map view's start is forwarded before super.onStart; friend locations are shown only
        // when the friendfinder module is present, matching onStop.
        requireView().findViewById<MSMapView>(R.id.map_fragment)?.onStart()
        super.onStart()
        context?.let {
            if (CoreApp.from(it).hasModule("com.briterio.friendfinder")) {
                presenter.startShowingFriendLocations()
            }
        }

        Analytics.getAnalytics().trackDynamicMapMapView()
    }

    override fun onStop() {
        super.onStop()
        requireView().findViewById<MSMapView>(R.id.map_fragment).onStop()
        context?.let {
            if (CoreApp.from(it).hasModule("com.briterio.friendfinder")) {
                presenter.stopShowingFriendLocations()
            }
        }
    }

    override fun onMapClick(latLng: MSLatLng?) {
        // Null taps are ignored; the presenter gets the point as converted by asGms.
        latLng?.let { presenter.onMapClick(it.asGms) }
    }

    override fun onMarkerClick(marker: IMSMarker?): Boolean {
        // The marker's snippet is what identifies it to the presenter; markers without a snippet
        // are ignored, and true is returned either way, marking the tap as handled.
        presenter.onMarkerClick(marker?.snippet ?: return true)
        return true
    }

    override fun addGroundOverlay(overlay: IMSGroundOverlayOptions) {
        map?.addGroundOverlay(overlay)
        toString()
    }

    override fun addMarker(marker: IMSMarkerOptions): IMSMarker? {
        return map?.addMarker(marker)
    }

    override fun addPolygon(poi: MapPresenter.MapPoi) {
        val poly = MSPolygonOptions.create()

        // With null coordinates the polygon is added with no points.
        poi.coordinates?.toTypedArray()?.let { poly.addAll(*it) }

        val polygon = map?.addPolygon(poly)

        polygon?.fillColor = poi.color
        // The polygon's stacking order comes from the category, 0 when there is no category or
        // zIndex.
        polygon?.zIndex = poi.category?.zIndex?.toFloat() ?: 0f
        // The stroke is removed only when a category exists with border false; without a category
        // the polygon gets a 1dp stroke in strokeColor.
        if (poi.category != null && !poi.category?.border!!) {
            polygon?.strokeWidth = 0f
        } else {
            polygon?.strokeWidth = ScreenUtils.dp2px(context!!, 1f)
            polygon?.strokeColor = poi.strokeColor
        }
    }

    /**
     * Keeps the camera target inside the bounds and zoom at 13 or closer, and MAP_TYPE_NONE hides
     * the base map tiles so only the added shapes and markers show.
     */
    override fun limitMap(bounds: MSLatLngBounds) {
        // Make it so that the camera can not move outside of the map
        map?.setLatLngBoundsForCameraTarget(bounds)
        // Min zoom
        map?.setMinZoomPreference(13f)
        map?.mapType = MSMap.MapType.MAP_TYPE_NONE
    }

    override fun focusOn(bounds: MSLatLngBounds, addPadding: Boolean, animated: Boolean) {
        // Adds a 48dp margin around the bounds when asked.
        val padding = if (addPadding) ScreenUtils.dp2px(context!!, 48f).toInt() else 0

        // Check if we got a size
        if ((requireView().findViewById<MSMapView>(R.id.map_fragment)?.width ?: 0) > 0) {
            // Move the camera to fit the bounderies of the map
            handler.post {

                MSCameraUpdate.newLatLngBounds(bounds, padding)?.let {
                    if (animated) {
                        map?.animateCamera(it)
                    } else {
                        map?.moveCamera(it)
                    }
                }
            }
        } else {
            // We have to wait for the layout to complete before we can focus
            requireView().findViewById<MSMapView>(R.id.map_fragment)?.afterLayout {
                focusOn(bounds, addPadding, animated)
            }
        }
    }

    /**
     * Shows a point in the bottom panel; a body text gives the 180dp detail layout with the more
     * button, otherwise the 80dp info layout.
     */
    override fun selectPoi(poi: MapPresenter.MapPoi, marker: IMSMarkerOptions, animated: Boolean) {
        // Do we have a context?
        val context = context ?: return
        // Set the poi, and poiView
        selectedPoi = poi
        // Add the selected poi
        selectedMarker?.remove()
        selectedMarker = map?.addMarker(marker)
        // Bind it to the view
        requireView().findViewById<SimplePoiView>(R.id.poi_view).setCategory(poi.category)
        requireView().findViewById<SimplePoiView>(R.id.poi_view).bind(poi.poi)
        requireView().findViewById<FavoriteButton>(R.id.btn_favorite).isEnabled = true
        requireView().findViewById<FavoriteButton>(R.id.btn_favorite).setType(FavoriteButton.TYPE_COLOR)
        requireView().findViewById<FavoriteButton>(R.id.btn_favorite).bind(poi.poi)
        // Do we have a body text
        val bodyText = poi.poi.body
        if (!bodyText.isNullOrEmpty()) {
            // show & bind the text
            requireView().findViewById<ImageView>(R.id.poi_btn_more).visibility = View.VISIBLE
            requireView().findViewById<RichTextWebView>(R.id.webviewDetail).visibility = View.VISIBLE
            requireView().findViewById<RichTextWebView>(R.id.webviewDetail).bind(bodyText)
            // Set the height
            requireView().findViewById<FrameLayout>(R.id.poi_container).setHeight(ScreenUtils.dp2px(context, poiDetailHeight).toInt() + requireView().findViewById<FrameLayout>(R.id.poi_container).paddingBottom)
            // Resets any leftover offset and top padding from an earlier expanded state so the
            // panel starts collapsed.
            requireView().findViewById<FrameLayout>(R.id.poi_container).translationY = 0f
            requireView().findViewById<FrameLayout>(R.id.poi_container).apply {
                setPadding(paddingLeft, 0, paddingRight, paddingBottom)
            }
            requireView().findViewById<ToggleScrollView>(R.id.bodyScrollView).scrollingEnabled = false
            requireView().findViewById<NoveButton>(R.id.bg).visibility = View.VISIBLE
        } else {

            requireView().findViewById<FrameLayout>(R.id.poi_container).setHeight(ScreenUtils.dp2px(context, poiInfoHeight).toInt() + requireView().findViewById<FrameLayout>(R.id.poi_container).paddingBottom)

            // Hide the text
            requireView().findViewById<ImageView>(R.id.poi_btn_more).visibility = View.GONE
            requireView().findViewById<RichTextWebView>(R.id.webviewDetail).visibility = View.GONE
            requireView().findViewById<NoveButton>(R.id.bg).visibility = View.GONE
        }
        // Both swipe handlers are replaced on every selection; a swipe down collapses only an
        // expanded panel, a swipe up expands only a collapsed one, and both do it by calling
        // onClick.
        requireView().findViewById<ToggleScrollView>(R.id.bodyScrollView).onSwipeDown = {
            val layoutParams = requireView().findViewById<FrameLayout>(R.id.poi_container).layoutParams
            if (layoutParams != null && layoutParams.height == ViewGroup.LayoutParams.MATCH_PARENT) {
                onClick(requireView().findViewById(R.id.poi_container))
            }
        }
        requireView().findViewById<ToggleScrollView>(R.id.bodyScrollView).onSwipeUp = {
            val layoutParams = requireView().findViewById<FrameLayout>(R.id.poi_container).layoutParams
            if (layoutParams == null || layoutParams.height != ViewGroup.LayoutParams.MATCH_PARENT) {
                onClick(requireView().findViewById(R.id.poi_container))
            }
        }

        // Show the detail container
        showDetailContainer(context, animated)
    }

    /**
     * Slides the panel in if it is hidden, then pads the map bottom by the 180dp detail height
     * whichever panel height is in use.
     */
    private fun showDetailContainer(context: Context, animated: Boolean) {
        // Show and animate the container
        val height = ScreenUtils.dp2px(context, poiDetailHeight).toInt()
        // An already visible panel is not animated again; only the map padding below is updated.
        if (requireView().findViewById<FrameLayout>(R.id.poi_container).visibility != View.VISIBLE) {
            if (animated) {
                // Starts 180dp below its final position and springs to 0 over 250ms with an
                // overshoot.
                requireView().findViewById<FrameLayout>(R.id.poi_container).translationY = height.toFloat()
                requireView().findViewById<FrameLayout>(R.id.poi_container).visibility = View.VISIBLE
                ViewCompat.animate(requireView().findViewById(R.id.poi_container))
                        .translationY(0f)
                        .setDuration(250L)
                        .setStartDelay(0L)
                        .setInterpolator(OvershootInterpolator())
            } else {
                requireView().findViewById<FrameLayout>(R.id.poi_container).translationY = 0f
                requireView().findViewById<FrameLayout>(R.id.poi_container).visibility = View.VISIBLE
            }
        }

        // Set the padding of the map
        if (parentFragment is MapSelectorFragment) {
            map?.setPadding(0, windowInsets.top, 0, height)
        } else {
            map?.setPadding(0, 0, 0, height)
        }
    }

    /**
     * Reuses the point panel for a friend: name, distance and age text, avatar, a disabled
     * favourite button with the locate icon, and no body text.
     */
    override fun selectFriend(friend: LiveFriend, animated: Boolean) {
        // Friend poi
        val context = context ?: return
        // Add the POI details
        requireView().findViewById<SimplePoiView>(R.id.poi_view).findViewById<TextView>(R.id.txt_name).text = friend.name
        // calculate the distance
        val friendService = ServiceProvider.get(FriendService::class.java)
        val distance = friendService.getDistanceTo(friend.location)
        // A null distance gives an empty label; 5000 and up is divided by 1000 and shown with the
        // km unit, anything smaller as is with the m unit.
        val distanceLabel = if (distance == null) {
            ""
        } else if (distance >= 5000) {
            "${distance / 1000}${context.getString(R.string.general_units_distance_km)}"
        } else {
            "${distance}${context.getString(R.string.general_units_distance_m)}"
        }

        // color the subtitle
        val subtleColor = StyleUtil.getColorFromStyle(context, R.style.overlay_livelocation_subtitle, android.R.attr.textColor, Color.BLACK)
        requireView().findViewById<SimplePoiView>(R.id.poi_view).findViewById<TextView>(R.id.txt_body).setTextColor(subtleColor)
        // The status template's {time} and {distance} placeholders are filled with the age text
        // and the distance label.
        requireView().findViewById<SimplePoiView>(R.id.poi_view).findViewById<TextView>(R.id.txt_body).text = getString(R.string.friendfinder_item_status_distance)
                .replace("{time}", timeSinceUpdate(friend.updateTimestamp))
                .replace("{distance}", distanceLabel)

        Picasso.with(context).load(friend.avatarUrl).into(requireView().findViewById<SimplePoiView>(R.id.poi_view).findViewById<ImageView>(R.id.img_poi))
        requireView().findViewById<FavoriteButton>(R.id.btn_favorite).isEnabled = false
        requireView().findViewById<FavoriteButton>(R.id.btn_favorite).setImageResource(R.drawable.ico_locate_new)
        // Hide the text for friend
        requireView().findViewById<ImageView>(R.id.poi_btn_more).visibility = View.GONE
        requireView().findViewById<RichTextWebView>(R.id.webviewDetail).visibility = View.GONE
        requireView().findViewById<NoveButton>(R.id.bg).visibility = View.GONE

        showDetailContainer(context, animated)
    }

    /**
     * Returns the largest whole unit that is nonzero, truncating: 90 minutes ago gives 1h, 45
     * seconds gives 45s, and under 30 seconds, or a future timestamp, gives the just-now text.
     */
    private fun timeSinceUpdate(updateTimestamp: Long): String {
        val context = context ?: return ""
        val diff = System.currentTimeMillis() - updateTimestamp
        val seconds = diff / DateUtils.SECOND_IN_MILLIS
        val minutes = diff / DateUtils.MINUTE_IN_MILLIS
        val hours = diff / DateUtils.HOUR_IN_MILLIS
        val days = diff / DateUtils.DAY_IN_MILLIS

        val suffix = context.getString(R.string.friendfinder_item_status_timeago_suffix)

        return if (days > 0) {
            "$days${context.getString(R.string.general_units_time_d)} $suffix"
        } else if (hours > 0) {
            "$hours${context.getString(R.string.general_units_time_h)} $suffix"
        } else if (minutes > 0) {
            "$minutes${context.getString(R.string.general_units_time_m)} $suffix"
        } else if (seconds >= 30) {
            "$seconds${context.getString(R.string.general_units_time_s)} $suffix"
        } else {
            context.getString(R.string.general_units_time_justnow)
        }
    }

    /**
     * Drops the selection, sets the panel to the 180dp height and slides it down by its height,
     * then hides it when the animation ends.
     */
    override fun deselectPoi() {
        selectedMarker?.remove()
        selectedMarker = null
        selectedPoi = null
        // Hide it
        requireView().findViewById<FrameLayout>(R.id.poi_container).setHeight(ScreenUtils.dp2px(context!!, poiDetailHeight).toInt())
        ViewCompat.animate(requireView().findViewById(R.id.poi_container))
                .translationY(requireView().findViewById<FrameLayout>(R.id.poi_container).height.toFloat())
                .setDuration(250L)
                .setStartDelay(0L)
                .setInterpolator(OvershootInterpolator())
                .withEndAction {
                    // The view may be gone when the animation ends, so the lookup goes through
                    // view?.
                    view?.findViewById<FrameLayout>(R.id.poi_container)?.visibility = View.GONE
                    // Inside MapSelectorFragment the map padding goes back to the insets alone;
                    // otherwise the padding from showDetailContainer stays.
                    if (context != null && parentFragment is MapSelectorFragment) {
                        map?.setPadding(0, windowInsets.top, 0, windowInsets.bottom)
                    }
                }
    }

    companion object {
        /**
         * The same key string that onMapReady reads from the arguments.
         */
        const val ARG_SHOW_POI = "Arguments.HidePOI"
    }
}
