/*
 * Builds tab bar entries from edition menu items and drops any item whose version bounds exclude
 * the installed app, that is disabled for Android, or that lacks an id, name or link. A built
 * entry runs its action by handing its title to its link.
 */
package com.briterio.base.tabs

import android.content.Context

import co.selrania.android.orm.type.ImageSet
import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService

import com.briterio.base.util.VersionComparator
import com.briterio.edition.model.database.entity.EditionMenuItem
import com.briterio.edition.model.database.entity.ItemLink

data class TabbarItem(
        val id: Int,
        val title: String,
        val iconName: String?,
        val iconUrl: ImageSet?,
        val order: Int,
        var link: ItemLink
) {

    companion object {

        const val TITLE = "nav_title"

        fun fromEditionMenuItem(context: Context, item: EditionMenuItem): TabbarItem? {
            val id = item.id
            val name = item.name
            val iconName = item.icon_name
            val iconUrl = item.icon_image
            // A missing priority becomes order 0.
            val priority = item.priority ?: 0
            val link = item.link

            var appVersion = ""
            try {
                val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
                appVersion = packageInfo.versionName
            } catch (exception: Exception) {
                appVersion = ""
            }

            // Skip items whose version range does not include the installed app version
            item.android_min_version?.let {
                // The minimum bound is passed first here, while the maximum check below passes the
                // app version first.
                if (!VersionComparator.isRequirementMet(it, appVersion)) {
                    ServiceProvider.get(LoggingService::class.java).log("MenuItem", "Skipping because the min/max version doesn't match")
                    return null
                }
            }

            item.android_max_version?.let {
                if (!VersionComparator.isRequirementMet(appVersion, it)) {
                    ServiceProvider.get(LoggingService::class.java).log("MenuItem", "Skipping because the min/max version doesn't match")
                    return null
                }
            }

            // A disabled or incomplete item is dropped without a log line, unlike the version
            // skips above.
            return if (id != null && name != null && link != null && item.android_enabled) {
                TabbarItem(id, name, iconName, iconUrl, priority, link)
            } else {
                null
            }
        }
    }


    /**
     * The link is a var, so replacing it changes what this runs.
     */
    fun executeAction(context: Context) {
        link.executeAction(context, title)
    }
}
