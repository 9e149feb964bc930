/*
 * Hosts an MSMapView in a Fragment and passes lifecycle events and map requests on to it.
 * onCreateView inflates the layout and calls onCreateViewRoot on the view. onViewCreated then
 * looks the view up again, calls its onCreate and runs any queued callbacks. Before onViewCreated
 * or after onDestroyView, msMapView is null, so forwarded calls do nothing.
 */
package co.selrania.android.mobileservices.map.mapview.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import co.selrania.android.mobileservices.map.R
import co.selrania.android.mobileservices.map.mapview.compitability.map.MSMap
import co.selrania.android.mobileservices.map.mapview.view.IMapView
import co.selrania.android.mobileservices.map.mapview.view.MSMapView
import java.util.concurrent.ConcurrentLinkedQueue

class MSMapFragment : Fragment(), IMapView {

    private var msMapView: MSMapView? = null
    /**
     * A concurrent queue holds callbacks registered before the view exists until onViewCreated
     * drains it.
     */
    private val onMapViewCreatedCallbacks = ConcurrentLinkedQueue<() -> Unit>()

    companion object {
        @JvmStatic
        fun newInstance() = MSMapFragment()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If the layout has no view with this id, msMapView stays null and queued callbacks are
        // not run.
        msMapView = view.findViewById<MSMapView>(R.id.fragmentMapView)?.also {
            it.onCreate(savedInstanceState)
            executeMapViewCreated()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_ms_map, container, false).also {
            it.findViewById<MSMapView>(R.id.fragmentMapView)?.onCreateViewRoot(savedInstanceState)
        }
    }

    // The map view follows the fragment's lifecycle, as a map view needs its host to drive it.
    override fun onStart() {
        super.onStart()
        msMapView?.onStart()
    }

    override fun onResume() {
        super.onResume()
        msMapView?.onResume()
    }

    override fun onPause() {
        // The view is paused and stopped before super, the reverse of the start order.
        msMapView?.onPause()
        super.onPause()
    }

    override fun onStop() {
        msMapView?.onStop()
        super.onStop()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        msMapView?.onSaveInstanceState(outState)
    }

    override fun onLowMemory() {
        super.onLowMemory()
        msMapView?.onLowMemory()
    }

    override fun onDestroyView() {
        msMapView?.onDestroy()
        // Clearing the field makes later forwarded calls no-ops.
        msMapView = null
        super.onDestroyView()
    }

    override fun onCreateViewRoot(bundle: Bundle?) {
        msMapView?.onCreateViewRoot(bundle)
    }

    override fun getMapAsync(onResult: MSMap.OnMapReadyCallback) {
        msMapView?.getMapAsync(onResult)
    }

    /**
     * A callback added after onViewCreated waits until the next onViewCreated.
     */
    fun onMapViewCreated(execute: () -> Unit) {
        onMapViewCreatedCallbacks.add(execute)
    }

    private fun executeMapViewCreated() {
        // The size is read once and poll removes each callback, so each runs once and callbacks
        // queued during the drain wait for the next run.
        repeat(onMapViewCreatedCallbacks.size) { onMapViewCreatedCallbacks.poll()?.invoke() }
    }

}
