package com.briterio.base.model.service

import co.selrania.android.serviceprovider.core.IService

/**
 * Both checks return nullable Boolean, so callers must handle an unknown answer besides true and
 * false.
 */
interface ArService : IService {

    /**
     * Checks whether ARCore is installed.
     */
    fun isArCoreInstalled(): Boolean?

    /**
     * Returns whether the device supports AR.
     */
    fun deviceSupportsAr(): Boolean?
}
