/*
 * Declares the contract both map back ends implement on top of IMapView: callers pass in the
 * host's lifecycle and ambient-mode events and take its view.
 */
package co.selrania.android.mobileservices.map.mapview.viewhelper

import android.os.Bundle
import android.view.View

import co.selrania.android.mobileservices.map.mapview.view.IMapView

interface IMSMapViewHelper: IMapView {
    fun getView(): View
    fun onCreate(mapViewSavedInstanceState: Bundle?)
    fun onResume()
    fun onStart()
    fun onStop()
    fun onDestroy()
    fun onSaveInstanceState(outState: Bundle?)
    fun onLowMemory()
    fun onPause()
    fun onEnterAmbient(ambientDetails: Bundle)
    fun onExitAmbient()
}
