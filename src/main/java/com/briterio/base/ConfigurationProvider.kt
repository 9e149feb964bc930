/*
 * Chooses the lineup display settings for the active edition by reading its route identifier on
 * every access of configuration; both presets are built once per provider and then reused.
 */
package com.briterio.base

import com.briterio.base.model.provider.DataProvider
import com.briterio.base.model.provider.DataProviders
import com.briterio.edition.model.provider.EditionDataProvider

class ConfigurationProvider : DataProvider() {
    private val editionDataProvider by lazy {
        DataProviders.from(context).get(EditionDataProvider::class.java)
    }

    private val defaultConfiguration = Configuration()

    private val esns2020conference by lazy {
        Configuration(
                exploreLineupItemHeight = LineupItemHeight.Small,
                lineupItemHeight = LineupItemHeight.Small,
                exploreLineupStyle = LineupItemStyle.List,
                lineupStyle = LineupItemStyle.List,
        )
    }

    val configuration: Configuration
        get() {
            val edition = editionDataProvider.edition
            // A null edition, a null identifier or any unmatched value falls back to the default;
            // only an exact string match selects the small-height list preset.
            return when (edition?.route_identifier) {
                "esns2020conference" -> esns2020conference
                else -> defaultConfiguration
            }
        }

}
