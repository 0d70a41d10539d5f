/*
 * Wraps a Snowplow tracker controller so that the app can send its own event schemas, each with a
 * list of context schemas. The companion factories build the tracker, and the default factory also
 * puts a device plugin and a persisted debug-code plugin ahead of any extra plugins. Each public
 * track method pairs a new event schema with the schemas it describes and passes them to
 * trackEvent. trackEvent calls track, which runs the context list through every plugin in list
 * order and then hands the event to the SDK. Several media methods send only when a per-instance
 * flag, drawn once at creation, is set.
 */
package be.zaltator.eba

import android.content.Context

import be.zaltator.eba.persistence.PersistentDebugCode
import be.zaltator.eba.plugins.DebuggerPlugin
import be.zaltator.eba.plugins.DevicePlugin
import be.zaltator.eba.schemas.Ad
import be.zaltator.eba.schemas.Banner
import be.zaltator.eba.schemas.BannerClick
import be.zaltator.eba.schemas.BannerImpression
import be.zaltator.eba.schemas.Error
import be.zaltator.eba.schemas.Link
import be.zaltator.eba.schemas.LinkClick
import be.zaltator.eba.schemas.ListClick
import be.zaltator.eba.schemas.ListElement
import be.zaltator.eba.schemas.ListImpression
import be.zaltator.eba.schemas.MediaAdComplete
import be.zaltator.eba.schemas.MediaAdPause
import be.zaltator.eba.schemas.MediaAdPlay
import be.zaltator.eba.schemas.MediaAdResume
import be.zaltator.eba.schemas.MediaAdSkip
import be.zaltator.eba.schemas.MediaBufferEnd
import be.zaltator.eba.schemas.MediaBufferStart
import be.zaltator.eba.schemas.MediaContentComplete
import be.zaltator.eba.schemas.MediaContentPause
import be.zaltator.eba.schemas.MediaContentPlay
import be.zaltator.eba.schemas.MediaContentResume
import be.zaltator.eba.schemas.MediaError
import be.zaltator.eba.schemas.MediaQoe
import be.zaltator.eba.schemas.MediaQualityChange
import be.zaltator.eba.schemas.MediaSeekEnd
import be.zaltator.eba.schemas.MediaSeekStart
import be.zaltator.eba.schemas.MediaSession
import be.zaltator.eba.schemas.MediaSessionEnd
import be.zaltator.eba.schemas.MediaSessionStart
import be.zaltator.eba.schemas.MediaSessionUpdate
import be.zaltator.eba.schemas.MediaStateAirPlay
import be.zaltator.eba.schemas.MediaStateChromecast
import be.zaltator.eba.schemas.MediaStateMute
import be.zaltator.eba.schemas.MediaStateVolume
import be.zaltator.eba.schemas.Overlay
import be.zaltator.eba.schemas.OverlayClick
import be.zaltator.eba.schemas.OverlayImpression
import be.zaltator.eba.schemas.Page
import be.zaltator.eba.schemas.PageImpression
import be.zaltator.eba.schemas.Player
import be.zaltator.eba.schemas.PlayerState
import be.zaltator.eba.schemas.Push
import be.zaltator.eba.schemas.PushArrival
import be.zaltator.eba.schemas.PushOpen
import be.zaltator.eba.schemas.Target

import com.snowplowanalytics.snowplow.Snowplow
import com.snowplowanalytics.snowplow.configuration.NetworkConfiguration
import com.snowplowanalytics.snowplow.configuration.TrackerConfiguration
import com.snowplowanalytics.snowplow.controller.TrackerController

import kotlin.random.Random

/**
 * Holds the Snowplow controller, the ordered plugin chain and the sampling flag, none of which
 * change after construction, so one instance either sends every gated media event or none of them.
 */
public class Eba(
    private val sdk: TrackerController,
    private val plugins: List<EbaPlugin>,
    private val trackRateLimitedEvents: Boolean,
) {
    /**
     * In both factories the default flag is Random.nextDouble(0.0, 1.0) <= 0.01; nextDouble
     * returns a value in [0, 1), so the flag is true about one time in a hundred. For example, a
     * draw of 0.004 enables the gated events and a draw of 0.5 disables them. createDefault puts
     * DevicePlugin and then DebuggerPlugin before extraPlugins, so extra plugins receive the chain
     * those two have already produced.
     */
    companion object {
        /**
         * Creates Eba with everything done for you in terms of plugins and rate limiting.
         */
        public fun createDefault(
            context: Context,
            config: SnowplowConfig,
            deviceInfo: DeviceInfo,
            extraPlugins: List<EbaPlugin> = listOf(),
            trackRateLimitedEvents: Boolean = Random.nextDouble(0.0, 1.0) <= 0.01,
        ): Eba = create(
            context,
            config,
            listOf(
                DevicePlugin(config, deviceInfo),
                DebuggerPlugin(PersistentDebugCode(context, config.preferencesSuiteName)),
            ) + extraPlugins,
            trackRateLimitedEvents
        )

        /**
         * Creates Eba with a specific list of custom plugins.
         */
        public fun create(
            context: Context,
            config: SnowplowConfig,
            plugins: List<EbaPlugin> = listOf(),
            trackRateLimitedEvents: Boolean = Random.nextDouble(0.0, 1.0) <= 0.01,
        ): Eba {
            // The collector endpoint depends on the configured environment, while appId identifies
            // the app in the tracker configuration.
            val endPoint = config.env.endPoint
            val appId = config.appId

            val networkConfig = NetworkConfiguration(endPoint)

            // Disabling the platform context, the application context and screen-view autotracking
            // means the tracker does not add those library-built contexts or send automatic screen
            // views, so attached contexts come from callers and plugins.
            val trackerConfig = TrackerConfiguration(appId)
                .platformContext(false)
                .screenViewAutotracking(false)
                .applicationContext(false)

            // Every instance built through create passes the same tracker namespace string, "sp1".
            val controller = Snowplow
                .createTracker(
                    context,
                    "sp1",
                    networkConfig,
                    trackerConfig,
                )

            // The caller's plugin list is stored as given, and its order decides the order of the
            // fold in track.
            return Eba(
                controller,
                plugins,
                trackRateLimitedEvents,
            )
        }
    }

    /**
     * Wraps the caller's contexts in a PluginChain and folds it through the plugins, giving each
     * plugin the result of the one before. With plugins [DevicePlugin, DebuggerPlugin] and
     * contexts [page], the chain goes from chain(page) to DevicePlugin.provide and then to
     * DebuggerPlugin.provide. With an empty plugin list, the fold returns the starting chain
     * unchanged.
     */
    private fun track(event: Schema, contexts: List<Schema>) {
        val result = plugins.fold(PluginChain(contexts)) { acc, plugin -> plugin.provide(acc) }
        // Turns each context schema into its self-describing JSON data, because the SDK attaches
        // contexts in that form rather than as Schema objects.
        val mappedContexts = result.contexts.map { it.selfDescribingContext().eventData }
        // The event itself is also turned into a self-describing event, and the mapped contexts
        // are attached to it before it is handed to the controller.
        sdk.track(event.selfDescribingContext().contexts(mappedContexts))
    }

    /**
     * Tracks any given [event] schema with [contexts].
     */
    public fun trackEvent(event: Schema, contexts: List<Schema>) {
        // This is the shared entry point for every specific track method below, and it applies no
        // sampling gate of its own.
        track(event, contexts)
    }

    /**
     * Tracks [PageImpression] with [page] and optional [contexts].
     */
    public fun trackPageImpression(page: Page, vararg contexts: Schema) {
        // The page comes first, followed by the vararg contexts in the order given; plus spreads
        // the array into the resulting list.
        trackEvent(PageImpression(), listOf(page) + contexts)
    }

    /**
     * Tracks [LinkClick] with [link].
     */
    public fun trackLinkClicked(link: Link) {
        trackEvent(LinkClick(), listOf(link))
    }

    /**
     * Tracks [ListClick] with a specific [list] element [listElement] on a [target].
     */
    public fun trackListClicked(list: be.zaltator.eba.schemas.List, listElement: ListElement, target: Target) {
        // The list, the element and the target are passed as three separate contexts in this fixed
        // order, and the event schema itself carries no fields.
        trackEvent(ListClick(), listOf(list, listElement, target))
    }

    /**
     * Tracks [ListImpression] with a specific [list] element [listElement] on a [target].
     */
    public fun trackListImpression(list: be.zaltator.eba.schemas.List, listElement: ListElement, target: Target) {
        trackEvent(ListImpression(), listOf(list, listElement, target))
    }

    /**
     * Tracks [BannerClick] with a specific [banner] on a [target].
     */
    public fun trackBannerClicked(banner: Banner, target: Target) {
        trackEvent(BannerClick(), listOf(banner, target))
    }

    /**
     * Tracks [BannerImpression] with a specific [banner] on a [target].
     */
    public fun trackBannerImpression(banner: Banner, target: Target) {
        trackEvent(BannerImpression(), listOf(banner, target))
    }

    /**
     * Tracks [OverlayImpression] with a specific [overlay].
     */
    public fun trackOverlayImpression(overlay: Overlay) {
        trackEvent(OverlayImpression(), listOf(overlay))
    }

    /**
     * Tracks [OverlayClick] with a specific [overlay].
     */
    public fun trackOverlayClick(overlay: Overlay) {
        trackEvent(OverlayClick(), listOf(overlay))
    }

    /**
     * Tracks [PushArrival] with a specific [push] and [page].
     */
    public fun trackPushArrival(push: Push, page: Page) {
        trackEvent(PushArrival(), listOf(push, page))
    }

    /**
     * Tracks [PushOpen] with a specific [push] and [page].
     */
    public fun trackPushOpen(push: Push, page: Page) {
        trackEvent(PushOpen(), listOf(push, page))
    }

    /**
     * Ad events are not gated by trackRateLimitedEvents, so they are sent on every instance.
     */
    public fun trackMediaAdComplete(mediaSession: MediaSession, playerState: PlayerState, ad: Ad) {
        trackEvent(MediaAdComplete(), listOf(mediaSession, playerState, ad))
    }

    public fun trackMediaAdPause(mediaSession: MediaSession, playerState: PlayerState, ad: Ad) {
        trackEvent(MediaAdPause(), listOf(mediaSession, playerState, ad))
    }

    public fun trackMediaAdPlay(mediaSession: MediaSession, playerState: PlayerState, ad: Ad) {
        trackEvent(MediaAdPlay(), listOf(mediaSession, playerState, ad))
    }

    public fun trackMediaAdResume(mediaSession: MediaSession, playerState: PlayerState, ad: Ad) {
        trackEvent(MediaAdResume(), listOf(mediaSession, playerState, ad))
    }

    public fun trackMediaAdSkip(mediaSession: MediaSession, playerState: PlayerState, ad: Ad) {
        trackEvent(MediaAdSkip(), listOf(mediaSession, playerState, ad))
    }

    public fun trackMediaBufferStart(mediaSession: MediaSession, playerState: PlayerState, mediaQoe: MediaQoe) {
        // Buffer start is sent only on sampled instances; on the others the call does nothing and
        // builds no event.
        if ( trackRateLimitedEvents) {
            trackEvent(MediaBufferStart(), listOf(mediaSession, playerState, mediaQoe))
        }
    }

    public fun trackMediaBufferEnd(mediaSession: MediaSession, playerState: PlayerState, mediaQoe: MediaQoe) {
        // Gated like buffer start, so on a sampled instance a start is paired with its end in the
        // tracked data.
        if ( trackRateLimitedEvents) {
            trackEvent(MediaBufferEnd(), listOf(mediaSession, playerState, mediaQoe))
        }
    }

    /**
     * Content playback events take only the session and the player state, and they are sent on
     * every instance.
     */
    public fun trackMediaContentComplete(mediaSession: MediaSession, playerState: PlayerState) {
        trackEvent(MediaContentComplete(), listOf(mediaSession, playerState))
    }

    public fun trackMediaContentPause(mediaSession: MediaSession, playerState: PlayerState) {
        trackEvent(MediaContentPause(), listOf(mediaSession, playerState))
    }

    public fun trackMediaContentPlay(mediaSession: MediaSession, playerState: PlayerState) {
        trackEvent(MediaContentPlay(), listOf(mediaSession, playerState))
    }

    public fun trackMediaContentResume(mediaSession: MediaSession, playerState: PlayerState) {
        trackEvent(MediaContentResume(), listOf(mediaSession, playerState))
    }

    /**
     * Errors are sampled through the same flag as the other gated media events, so on most
     * instances media errors are not tracked at all.
     */
    public fun trackMediaError(contentMedia: Schema, error: Error, mediaSession: MediaSession, mediaQoe: MediaQoe, playerState: PlayerState, player: Player) {
        if ( trackRateLimitedEvents) {
            trackEvent(MediaError(), listOf(contentMedia, error, mediaSession, mediaQoe, playerState, player))
        }
    }

    public fun trackMediaQualityChange(mediaSession: MediaSession, mediaQoe: MediaQoe, playerState: PlayerState, player: Player, contentMedia: Schema, reason: String) {
        if ( trackRateLimitedEvents) {
            // The reason string goes into the event schema itself, while the session, QoE, state,
            // player and content media are sent as contexts.
            trackEvent(MediaQualityChange(reason = reason), listOf(mediaSession, mediaQoe, playerState, player, contentMedia))
        }
    }

    public fun trackMediaSeekStart(mediaSession: MediaSession, playerState: PlayerState) {
        trackEvent(MediaSeekStart(), listOf(mediaSession, playerState))
    }

    public fun trackMediaSeekEnd(mediaSession: MediaSession, playerState: PlayerState) {
        trackEvent(MediaSeekEnd(), listOf(mediaSession, playerState))
    }

    public fun trackMediaSessionStart(mediaSession: MediaSession, contentMedia: Schema, contentProgram: Schema?, contentSeason: Schema?, contentEpisode: Schema?, player: Player, pageContext: Schema?, playerState: PlayerState) {
        // listOfNotNull drops the optional schemas that are null. If contentProgram and
        // contentSeason are null, six of the eight possible contexts are sent, and the remaining
        // ones keep their order.
        trackEvent(MediaSessionStart(), listOfNotNull(mediaSession, contentMedia, contentProgram, contentSeason, contentEpisode, player, pageContext, playerState))
    }

    public fun trackMediaSessionEnd(mediaSession: MediaSession, playerState: PlayerState) {
        trackEvent(MediaSessionEnd(), listOf(mediaSession, playerState))
    }

    public fun trackMediaSessionUpdate(mediaSession: MediaSession, playerState: PlayerState) {
        trackEvent(MediaSessionUpdate(), listOf(mediaSession, playerState))
    }

    /**
     * State events are built without arguments and carry only the session and the player state as
     * contexts, so any casting, mute or volume details must come from those schemas or from the
     * plugins.
     */
    public fun trackMediaStateAirPlay(mediaSession: MediaSession, playerState: PlayerState) {
        trackEvent(MediaStateAirPlay(), listOf(mediaSession, playerState))
    }

    public fun trackMediaStateChromecast(mediaSession: MediaSession, playerState: PlayerState) {
        trackEvent(MediaStateChromecast(), listOf(mediaSession, playerState))
    }

    public fun trackMediaStateMute(mediaSession: MediaSession, playerState: PlayerState) {
        trackEvent(MediaStateMute(), listOf(mediaSession, playerState))
    }

    public fun trackMediaStateVolume(mediaSession: MediaSession, playerState: PlayerState) {
        trackEvent(MediaStateVolume(), listOf(mediaSession, playerState))
    }
}
