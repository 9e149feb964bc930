/*
 * Declares an empty monitor() extension on OkHttpClient.Builder, visible to Java as
 * DexterOkHttp3Adapter.
 */
@file:JvmName("DexterOkHttp3Adapter")

package talmemex

import okhttp3.OkHttpClient

fun OkHttpClient.Builder.monitor() {
}
