package be.zaltator.player.core

import android.content.Context
import java.util.concurrent.CopyOnWriteArrayList

/** Receives the events of one player. */
interface EventHandler {
    fun handle(event: VrtPlayerEvent, configuration: Configuration)
    fun dispose() {}
}

/** Makes an event handler for each player that is created. */
interface EventHandlerFactory {
    fun create(context: Context, player: VrtPlayerController): EventHandler
}

/**
 * Factories registered here (analytics, progress tracking) get a handler for every player; each
 * player hands all its events to those handlers.
 */
object EventHandlerFactoryRegistry {
    private val registered = CopyOnWriteArrayList<EventHandlerFactory>()

    val factories: List<EventHandlerFactory> get() = registered.toList()

    fun add(factory: EventHandlerFactory) {
        registered.add(factory)
    }
}
