/*
 * Builds the settings screen when its view is created. It sets the toolbar title, then appends to
 * one services container, in order, a toggle row for each identity provider, a feature-toggle
 * widget, and sections of items gathered from the enabled modules. The toolbar and the version
 * text take system-window insets as padding. Each resume announces a menu change for the profile
 * module and refreshes every toggle row, so their states follow changes made elsewhere.
 */
package com.briterio.profile.settings

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.children
import androidx.core.view.updatePadding
import com.briterio.base.CoreApp
import com.briterio.base.IModule
import com.briterio.base.Modules
import com.briterio.base.util.flattenList
import com.briterio.base.view.CoreFragment
import com.briterio.identityprovider.IdentityProviderManager
import com.briterio.profile.R
import com.briterio.profile.view.IdentityProviderToggleLayout
import dev.chrisbanes.insetter.Insetter

class SettingsFragment : CoreFragment(R.layout.profile_view_settings) {

    private fun getToolbar(): Toolbar? = view?.findViewById(R.id.toolbar)
    private fun getToolbarTitle(): TextView? = view?.findViewById(R.id.txt_toolbar_title)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        getToolbarTitle()?.let { txtView ->
            val customTitle = arguments?.getString("nav_title")
            // The nav_title argument, which the profile Module copies from the URI query,
            // overrides the default title; when it is absent the settings_title string is used.
            txtView.text = if(arguments != null && customTitle != null) {
                customTitle
            } else {
                getString(R.string.settings_title)
            }
        }

        // Only providers flagged for settings are listed, in ascending priority, so lower numbers
        // appear higher in the container.
        val identityProviders = IdentityProviderManager.instance.identityProviders
            .filter { it.showInSettings }
            .sortedBy { it.priority }

        val inflater: LayoutInflater = LayoutInflater.from(view.context)
        identityProviders.forEach { identityProvider ->
            val identityToggle = inflater.inflate(R.layout.profile_li_identity_toggle, requireView().findViewById(R.id.services_container), false) as IdentityProviderToggleLayout
            identityToggle.configure(identityProvider)
            requireView().findViewById<LinearLayout>(R.id.services_container).addView(identityToggle)
        }

        (view.context.applicationContext as CoreApp).getWidget(
            view.context,
            "com.briterio.crowdconnected",
            "featuretoggle",
            requireView().findViewById(R.id.services_container),
            null)

        val app = CoreApp.from(view.context)

        // Items come only from modules that are both enabled and present, and modules with no
        // feature or no items are dropped. After flattening, the items are sorted by priority
        // before grouping. groupBy keeps that order inside each section and orders the sections by
        // their first item. For example, priorities 1 in B, 2 in A and 3 in B give section B (1,
        // 3) and then section A (2).
        val items = Modules.ENABLED_MODULES
            .filter { app.hasModule(it) }
            .mapNotNull { app.getModuleFeature(it, IModule::class.java) }
            .mapNotNull {
                it.getSettingItems(view.context)
            }
            .flattenList()
            .sortedBy { it.priority }
            .groupBy { it.section }

        for((sectionTitle, sectionItems) in items) {
            val itemView = LayoutInflater.from(view.context)
                .inflate(R.layout.profile_view_settings_section, requireView().findViewById(R.id.services_container), false)
            itemView.findViewById<TextView>(R.id.txtSectionTitle).text = sectionTitle

            sectionItems
                .map { it.view }
                .forEach {
                    itemView.findViewById<ViewGroup>(R.id.section_item_container).addView(it)
                }

            requireView().findViewById<LinearLayout>(R.id.services_container).addView(itemView)
        }

        requireView().findViewById<TextView>(R.id.txtVersionInfo).text = getString(R.string.app_build_info)

        if (Build.VERSION.SDK_INT >= 20) {
            getToolbar()?.fitsSystemWindows = false
            val versionInfoBottomPadding = requireView().findViewById<TextView>(R.id.txtVersionInfo).paddingBottom
            Insetter.setOnApplyInsetsListener(view) { _, insets, _ ->
                getToolbar()?.updatePadding(top = insets.systemWindowInsetTop)
                // Bottom padding adds the inset to the original padding, so each new insets pass
                // resets it rather than growing it further.
                requireView().findViewById<TextView>(R.id.txtVersionInfo).updatePadding(bottom = insets.systemWindowInsetBottom + versionInfoBottomPadding)
            }
        }
    }

    override fun onResume() {
        super.onResume()

        CoreApp.from(requireView().context).announceMenuitemChange("com.briterio.profile")

        // Refresh the state of every identity provider toggle
        requireView().findViewById<LinearLayout>(R.id.services_container)
            .children
            .mapNotNull { it as? IdentityProviderToggleLayout }
            .forEach {
                it.refreshState()
            }
    }
}
