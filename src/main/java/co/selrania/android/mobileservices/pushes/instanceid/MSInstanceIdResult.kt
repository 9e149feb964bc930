package co.selrania.android.mobileservices.pushes.instanceid

/**
 * MS Instance ID result object
 *
 * @param id MS Instance ID.
 * @param token Push token received from HMS/FCM.
 */
data class MSInstanceIdResult(val id: String,
                              val token: String)
