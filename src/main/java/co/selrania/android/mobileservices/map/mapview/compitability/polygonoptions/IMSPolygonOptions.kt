/*
 * Declares a map-service-neutral set of polygon drawing options, where coordinates are given as
 * MSLatLng. Each read-only property reports a setting, and the method of the same name changes it
 * and returns an IMSPolygonOptions so calls can be chained.
 */
package co.selrania.android.mobileservices.map.mapview.compitability.polygonoptions

import co.selrania.android.mobileservices.map.mapview.compitability.latlong.MSLatLng

import com.google.android.gms.maps.model.PolygonOptions
import com.huawei.hms.maps.model.PolygonOptions as HMSPolygonOptions

interface IMSPolygonOptions {
    /**
     * Each implementation backs only one of these two native objects. The Google-backed client
     * throws from hmsPolygonOptions.
     */
    val gmsPolygonOptions: PolygonOptions
    val hmsPolygonOptions: HMSPolygonOptions
    val points : List<MSLatLng>
    fun add(point: MSLatLng): IMSPolygonOptions
    fun add(vararg points : MSLatLng) : IMSPolygonOptions

    fun addAll(vararg latLngs : MSLatLng) : IMSPolygonOptions

    val holes : List<List<MSLatLng>>

    fun addHole(hole : Iterable<MSLatLng>) : IMSPolygonOptions

    val strokeWidth : Float

    fun strokeWidth(width : Float) : IMSPolygonOptions

    val strokeColor : Int

    fun strokeColor(color : Int) : IMSPolygonOptions

    val strokeJointType : Int

    fun strokeJointType(jointType : Int) : IMSPolygonOptions

    val zIndex : Float

    fun zIndex(index : Float) : IMSPolygonOptions

    val visible : Boolean

    fun visible(visible : Boolean) : IMSPolygonOptions

    val geodesic : Boolean

    fun geodesic(value : Boolean) : IMSPolygonOptions

    val isClickable : Boolean

    fun clickable(value : Boolean) : IMSPolygonOptions
}
