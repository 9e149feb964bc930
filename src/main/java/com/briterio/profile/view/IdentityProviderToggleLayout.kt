/*
 * Shows one identity provider as a titled switch whose checked state mirrors the provider's
 * authenticated flag. configure binds the provider and its texts, user toggles call authenticate
 * or unauthenticate through onCheckedChanged, and each programmatic update goes through setChecked
 * so that it does not loop back into that listener. The state is read again from the provider
 * whenever the window becomes visible or refreshState is called.
 */
package com.briterio.profile.view

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.appcompat.widget.SwitchCompat
import co.selrania.android.ui.util.getActivity
import com.briterio.base.util.StyleUtil
import com.briterio.identityprovider.IdentityProvider
import com.briterio.profile.R

class IdentityProviderToggleLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayoutCompat(context, attrs), CompoundButton.OnCheckedChangeListener {
    private var identityProvider: IdentityProvider? = null

    override fun onFinishInflate() {
        super.onFinishInflate()

        val toggle = findViewById<SwitchCompat>(R.id.btnToggle)
        toggle.setOnCheckedChangeListener(this)

        val title = findViewById<TextView>(R.id.txtTitle)
        // Tapping the title toggles the switch with its listener attached, so it counts as a user
        // change and reaches onCheckedChanged.
        title.setOnClickListener { findViewById<SwitchCompat>(R.id.btnToggle).toggle() }

        // Each color is read from the background attribute of its style and falls back to the
        // brand color.
        val defaultBackgroundOff = resources.getColor(R.color.main_brand_color)
        val tintColorOff = StyleUtil.getColorFromStyle(
            context,
            R.style.settings_switch_off_tint,
            android.R.attr.background,
            defaultBackgroundOff
        )

        val defaultBackgroundOn = resources.getColor(R.color.main_brand_color)
        val tintColorOn = StyleUtil.getColorFromStyle(
            context,
            R.style.settings_switch_tint,
            android.R.attr.background,
            defaultBackgroundOn
        )

        val defaultButtonColor = resources.getColor(R.color.main_brand_color)
        val buttonColor = StyleUtil.getColorFromStyle(
            context,
            R.style.settings_switch_button,
            android.R.attr.background,
            defaultButtonColor
        )

        // The colour arrays pair with these states by index, unchecked first and checked second;
        // the thumb has the same color in both states.
        val states = arrayOf<IntArray>(
            intArrayOf(-android.R.attr.state_checked),
            intArrayOf(android.R.attr.state_checked)
        )
        val thumbColors = intArrayOf(
            buttonColor, buttonColor
        )
        val trackColors = intArrayOf(
            tintColorOff, tintColorOn
        )

        val switchButton = findViewById<SwitchCompat>(R.id.btnToggle)
        switchButton.thumbTintList = ColorStateList(states, thumbColors)

        switchButton.trackTintList = ColorStateList(states, trackColors)
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        if (visibility == View.VISIBLE) {
            // Resyncs the switch in case authentication changed while the window was hidden.
            identityProvider?.also { setChecked(it.authenticated) }
        }
    }

    fun configure(provider: IdentityProvider) {
        identityProvider = provider
        val title = findViewById<TextView>(R.id.txtTitle)
        title.text = provider.title
        val description = findViewById<TextView>(R.id.txtDescription)
        description.text = provider.description
        setChecked(provider.authenticated)
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // Without an activity the switch still moves, but the provider is not called.
        val activity: Activity? = this.getActivity()
        if (activity != null) {
            // The callback puts the switch to the result it reports, so a false result turns it
            // back off.
            if (isChecked) identityProvider?.also { it.authenticate(activity) { isChecked -> setChecked(isChecked) } }
            else identityProvider?.unauthenticate()
        }
    }

    fun refreshState() {
        // Without a provider the switch keeps its current state.
        val checked = identityProvider?.authenticated ?: findViewById<SwitchCompat>(R.id.btnToggle).isChecked
        setChecked(checked)
    }

    // Updates the switch without triggering onCheckedChanged
    fun setChecked(isChecked: Boolean) {
        // The listener is detached before the switch changes and attached again after it; the safe
        // calls make this do nothing if the switch is not found.
        findViewById<SwitchCompat>(R.id.btnToggle)?.setOnCheckedChangeListener(null)
        findViewById<SwitchCompat>(R.id.btnToggle)?.isChecked = isChecked
        findViewById<SwitchCompat>(R.id.btnToggle)?.setOnCheckedChangeListener(this)
    }
}
