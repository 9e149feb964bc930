/*
 * Moves the host layout's toolbar below the top system bar by padding it with the top window inset
 * on every inset pass.
 */
package com.briterio.musicplayer.view.radio

import android.view.View
import android.view.ViewGroup
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import com.briterio.musicplayer.R
import dev.chrisbanes.insetter.OnApplyInsetsListener
import dev.chrisbanes.insetter.ViewState

class MusicRadioFragmentToolbarInsetsListener(val hostView: View): OnApplyInsetsListener {

    override fun onApplyInsets(view: View, insets: WindowInsetsCompat, initialState: ViewState) {
        hostView.findViewById<ViewGroup>(R.id.toolbar).let {
            it.fitsSystemWindows = false
            // Top padding is replaced, not added to, so repeated inset passes keep it at the inset
            // height.
            it.updatePadding(top = insets.systemWindowInsetTop)
        }
    }

}
