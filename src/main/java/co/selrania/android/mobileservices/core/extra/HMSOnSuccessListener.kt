package co.selrania.android.mobileservices.core.extra

/**
 * Short name for the HMS task success listener, beside the GMS one of the same simple name.
 */
typealias HMSOnSuccessListener<TResult> = com.huawei.hmf.tasks.OnSuccessListener<TResult>
