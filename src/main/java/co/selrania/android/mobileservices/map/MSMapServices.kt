/*
 * Entry point for map features: creates map view helpers through MSMapViewHelper and measures path
 * length over MSLatLng points.
 */
package co.selrania.android.mobileservices.map

import android.content.Context
import android.location.Location
import android.util.AttributeSet

import co.selrania.android.mobileservices.map.mapview.compitability.latlong.MSLatLng
import co.selrania.android.mobileservices.map.mapview.view.MSMapView
import co.selrania.android.mobileservices.map.mapview.viewhelper.IMSMapViewHelper
import co.selrania.android.mobileservices.map.mapview.viewhelper.MSMapViewHelper

import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic

object MSMapServices {
    const val SERVICE_NAME = "Map Services"

    /**
     * The overloads let Java callers omit trailing arguments down to just the context.
     */
    @JvmStatic
    @JvmOverloads
    fun getMapViewHelper(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, mapViewMode: MSMapView.MSMapViewMode = MSMapView.MSMapViewMode.DEFAULT_MODE) : IMSMapViewHelper
            = MSMapViewHelper.create(context, attrs, defStyleAttr, mapViewMode)

    // Sums the distances between each pair of consecutive points
    @JvmStatic
    fun distanceBetween(vararg points: MSLatLng) =
        points.foldIndexed(0f) { index, totalDistance, currentMSLatLng ->
            totalDistance + when (index) {
                // The last point has no successor, so it adds nothing; for an empty or
                // single-point input the fold returns 0f.
                points.lastIndex -> 0f
                else -> Location("").apply {
                    latitude = currentMSLatLng.latitude
                    longitude = currentMSLatLng.longitude
                }.distanceTo(Location("").apply {
                    latitude = points[index + 1].latitude
                    longitude = points[index + 1].longitude
                })
            }
        }

}
