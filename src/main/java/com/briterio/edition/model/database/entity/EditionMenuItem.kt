/*
 * Describes one menu entry: its display data, link and Android visibility settings, with equality
 * and copy based on its values.
 */
package com.briterio.edition.model.database.entity

import co.selrania.android.orm.type.ImageSet
import kotlin.jvm.JvmField

data class EditionMenuItem(
        @JvmField var id: Int? = null,
        @JvmField var name: String? = null,
        @JvmField var priority: Int? = null,
        @JvmField var icon_name: String? = null,
        @JvmField var icon_image: ImageSet? = null,
        @JvmField var link: ItemLink? = null,
        @JvmField var android_enabled: Boolean = true,
        @JvmField var android_min_version: String? = null,
        @JvmField var android_max_version: String? = null
)
