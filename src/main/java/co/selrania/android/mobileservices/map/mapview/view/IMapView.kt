/*
 * Shared contract for the map view and the fragment: ask for the map asynchronously and forward
 * view-root creation.
 */
package co.selrania.android.mobileservices.map.mapview.view

import android.os.Bundle
import co.selrania.android.mobileservices.map.mapview.compitability.map.MSMap

interface IMapView {

    fun getMapAsync(onResult: MSMap.OnMapReadyCallback)

    fun onCreateViewRoot(bundle: Bundle? = null)

}
