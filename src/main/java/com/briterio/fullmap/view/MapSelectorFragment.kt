/*
 * Wraps the full map in a container fragment built from its own layout; beyond inserting
 * MapFragment once, the selector holds no state or logic.
 */
package com.briterio.fullmap.view

import android.os.Bundle
import android.view.View

import com.briterio.base.view.CoreFragment
import com.briterio.fullmap.R

/**
 * What the "dynamicmap" link opens (see Module): holds the map as a child fragment, which reads the
 * poi id ("id") and the friend name ("friend_name") from these arguments. "open_ar" asks for the AR
 * view, which only the AR module brings; this build has none, so the map is always shown.
 */
class MapSelectorFragment : CoreFragment(R.layout.fullmap_fragment_selector) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A restored selector gets its map back from the child fragment manager.
        if (savedInstanceState == null) {
            // Replace rather than add, so the container always holds exactly one map.
            childFragmentManager.beginTransaction()
                    .replace(R.id.map_container, MapFragment())
                    .commit()
        }
    }
}
