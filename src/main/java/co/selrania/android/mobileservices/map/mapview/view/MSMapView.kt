/*
 * Builds a FrameLayout that shows the map from whichever service host MSMapServices picks, by
 * placing the helper's view inside it. The XML attribute ms_map_view_mode chooses ACTIVITY or
 * FRAGMENT mode, and that mode is handed to MSMapServices.getMapViewHelper. Lifecycle, ambient and
 * getMapAsync calls pass one to one to the helper, so the owner must call them in step with its
 * own lifecycle.
 */
package co.selrania.android.mobileservices.map.mapview.view

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.annotation.CallSuper
import co.selrania.android.mobileservices.core.MSCore
import co.selrania.android.mobileservices.map.MSMapServices
import co.selrania.android.mobileservices.map.R
import co.selrania.android.mobileservices.map.mapview.compitability.map.MSMap
import co.selrania.android.mobileservices.map.mapview.viewhelper.IMSMapViewHelper

open class MSMapView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr), IMapView {

    companion object {
        const val SERVICE_NAME = "Mobile Services Map View"
    }

    /**
     * Both fields are set once in init and never change, so a view keeps one mode and one helper
     * for its whole life.
     */
    private val mapViewMode: MSMapViewMode
    private val mapViewHelper: IMSMapViewHelper

    enum class MSMapViewMode {
        ACTIVITY,
        FRAGMENT;

        companion object {
            val DEFAULT_MODE = ACTIVITY

            @JvmStatic
            fun fromInt(value: Int) = values().firstOrNull { it.ordinal == value } ?: DEFAULT_MODE
        }
    }

    init {
        val attributeArray = context.obtainStyledAttributes(attrs, R.styleable.MSMapView)
        // When the attribute is missing this reads 0, which fromInt turns into ACTIVITY.
        val modeInt = attributeArray.getInt(R.styleable.MSMapView_ms_map_view_mode, 0)
        // The int is read before recycle, because a TypedArray must not be used after it is
        // recycled.
        attributeArray.recycle()
        mapViewMode = MSMapViewMode.fromInt(modeInt)

        mapViewHelper = MSMapServices.getMapViewHelper(context, attrs, defStyleAttr, mapViewMode)

        isClickable = true
        // Clears any children so that the helper's view is the only child at this point.
        removeAllViews()
        addView(mapViewHelper.getView())
    }

    @CallSuper
    open fun onCreate(savedInstanceState: Bundle?) {
        mapViewHelper.onCreate(savedInstanceState)
    }

    @CallSuper
    open fun onResume() {
        mapViewHelper.onResume()
    }

    @CallSuper
    open fun onStart() {
        mapViewHelper.onStart()
    }

    @CallSuper
    open fun onPause() {
        mapViewHelper.onPause()
    }

    @CallSuper
    open fun onStop() {
        mapViewHelper.onStop()
    }

    @CallSuper
    open fun onDestroy() {
        mapViewHelper.onDestroy()
    }

    @CallSuper
    open fun onLowMemory() {
        mapViewHelper.onLowMemory()
    }

    @CallSuper
    open fun onSaveInstanceState(outState: Bundle?) {
        mapViewHelper.onSaveInstanceState(outState)
    }

    @CallSuper
    override fun getMapAsync(onResult: MSMap.OnMapReadyCallback) {
        mapViewHelper.getMapAsync(onResult)
    }

    override fun onCreateViewRoot(bundle: Bundle?) = mapViewHelper.onCreateViewRoot(bundle)

    @CallSuper
    open fun onEnterAmbient(bundle: Bundle) {
        mapViewHelper.onEnterAmbient(bundle)
    }

    @CallSuper
    open fun onExitAmbient() {
        mapViewHelper.onExitAmbient()
    }

    override fun toString(): String
        = "$SERVICE_NAME on [${MSCore.getServicesHostMode().localizedName}]"
}
