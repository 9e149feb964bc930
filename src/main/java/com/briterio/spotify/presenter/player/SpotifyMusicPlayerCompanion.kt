package com.briterio.spotify.presenter.player

import java.util.concurrent.ConcurrentLinkedQueue

/**
 * This class will handle the callback of events which should be executed on the media player status.
 * Events scheduled before the player is ready are queued and run once it becomes ready.
 */
class SpotifyMusicPlayerCompanion {

    private val scheduledEvents = ConcurrentLinkedQueue<Runnable>()
    private var allowExecution = false

    /**
     * Updates whether the player is ready; queued events run when it becomes ready.
     */
    fun setPlayerReady(isReady: Boolean) {
        // Only a change in readiness acts, so repeated ready calls do not rerun the drain.
        if(allowExecution != isReady) {
            allowExecution = isReady

            if(allowExecution) {
                executeEvents()
            }
        }
    }

    /**
     * Once the player is ready, an event runs at once on the calling thread. Until then it waits
     * in FIFO order.
     */
    fun scheduleEvent(event: Runnable) {
        if(allowExecution) {
            event.run()
        } else {
            scheduledEvents.add(event)
        }
    }

    fun destroy() {
        // Events queued before destroy are dropped and never run.
        allowExecution = false
        scheduledEvents.clear()
    }

    private fun executeEvents() {
        // Polling until empty also runs events that a running event queues again.
        while (scheduledEvents.isNotEmpty()) {
            scheduledEvents.poll()?.run()
        }
    }
}
