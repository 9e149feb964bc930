/*
 * Describes one intake page by its fragment class, a priority and two flags.
 */
package com.briterio.intake

import androidx.fragment.app.Fragment

data class IntakeStep(
    val priority: Int,
    val required: Boolean,
    val showIndicator: Boolean,
    val page: Class<out Fragment>
)
