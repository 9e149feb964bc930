/*
 * Each topic operation has two forms: one returns a Google Play services Task, and the other
 * reports through a supplied MSSimpleTask.
 */
package co.selrania.android.mobileservices.pushes.messaging

import co.selrania.android.mobileservices.core.compatibility.MSSimpleTask

import com.google.android.gms.tasks.Task

/**
 * Subscribes to and unsubscribes from push message topics.
 */
interface IMSMessaging {

    fun subscribe(topic: String): Task<Void>

    fun subscribe(topic: String, task: MSSimpleTask<Void>)

    fun unsubscribe(topic: String): Task<Void>

    fun unsubscribe(topic: String, task: MSSimpleTask<Void>)
}
