/*
 * Holds an optional splash image set, null unless assigned.
 */
package com.briterio.edition.model.database.entity

import co.selrania.android.orm.type.ImageSet
import kotlin.jvm.JvmField

data class Branding(
    @JvmField var splash_image: ImageSet? = null
)
