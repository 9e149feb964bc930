package com.briterio.base

/**
 * Implemented by screens that want to intercept the back key before the activity closes.
 */
interface BackPressHandler {
    /**
     * Callback being called when the user presses the back key.
     * @return  True if the callback consumed the back action, or false if the current activity
     * should be closed
     */
    fun onBackPressed(): Boolean
}
