package co.selrania.android.mobileservices.map.mapview.compitability.polyline

import co.selrania.android.mobileservices.map.mapview.compitability.latlong.MSLatLng

import com.google.android.gms.maps.model.PolylineOptions as GMSPolylineOptions
import com.huawei.hms.maps.model.PolylineOptions as HMSPolylineOptions

/**
 * Compatibility [Interface] base PolylineOptions for HMS (Huawei) and GMS (Google)
 */
interface IMSPolylineOptions {
    /**
     * Each implementation is backed by one service. The other service's property may throw; the
     * HMS polygon client does this on its GMS side.
     */
    val gmsPolylineOptions: GMSPolylineOptions
    val hmsPolylineOptions: HMSPolylineOptions

    /** @return The polyline's vertices as a list of locations. */
    val points: List<MSLatLng>

    /**
     * Appends a point to the end of the polyline.
     *
     * @param point the point to add
     * @return the updated [IMSPolylineOptions]
     */
    fun add(point: MSLatLng): IMSPolylineOptions

    /**
     * Appends multiple points to the end of the polyline.
     *
     * @param points the points to add
     * @return the updated [IMSPolylineOptions]
     */
    fun add(vararg points: MSLatLng): IMSPolylineOptions

    /**
     * Appends a list of points to the polyline.
     *
     * @param latLngs the points to add.
     * @return the updated [IMSPolylineOptions]
     */
    fun addAll(vararg latLngs: MSLatLng): IMSPolylineOptions

    /** @return the width of the polyline in screen pixels. */
    val width: Float

    /**
     * Sets the width of the polyline.
     *
     * @param width the width in screen pixels
     * @return the updated [IMSPolylineOptions]
     */
    fun width(width: Float): IMSPolylineOptions

    /** @return the polyline color as an int. */
    val color: Int

    /**
     * Sets the  color of the polyline.
     *
     * @param value color in the ARGB format. Use the Color class provided by Android (for example, `Color.BLUE`).
     * @return the updated [IMSPolylineOptions]
     *
     */
    fun color(value: Int): IMSPolylineOptions

    /** @return the joint type of the polyline as an [Int]. */
    val jointType: Int

    /**
     * Sets the joint type for all the component vertices of the polyline.
     *
     * @param value JointType joint type
     * @return the updated [IMSPolylineOptions]
     */
    fun jointType(value: Int): IMSPolylineOptions

    /** @return `true` if the polyline is visible. */
    val isVisible: Boolean

    /**
     * Sets the visibility of the polyline.
     *
     * @param value `true` for visible; `false` for invisible.
     * @return the updated [IMSPolylineOptions]
     */
    fun visible(value: Boolean): IMSPolylineOptions

    /** @return `true` if polyline is geodesic. */
    val geodesic: Boolean

    /**
     * Specifies whether the segments of the polyline are drawn as geodesics.
     *
     * @param value `true` to mark the polyline as geodesic.
     * @return the updated [IMSPolylineOptions]
     */
    fun geodesic(value: Boolean): IMSPolylineOptions

    /** @return if polyline is clickable. */
    val isClickable: Boolean

    /**
     * Sets whether the polyline is clickable.
     *
     * @param value `true` if the polyline is clickable; `false` if the polyline is not clickable.
     * @return the updated [IMSPolylineOptions]
     */
    fun clickable(value: Boolean): IMSPolylineOptions

    /**
     * Returns the drawing order set through zIndex. Higher values draw above lower ones on the
     * map.
     */
    val zIndex: Float
    /**
     * Sets the drawing order of the polyline relative to other overlays.
     */
    fun zIndex(value: Float): IMSPolylineOptions
}
