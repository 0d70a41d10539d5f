/*
 * Turns player events into Eba media analytics calls: the factory gives each player controller its
 * own EbaPlayerTracker, whose handle method receives every VrtPlayerEvent together with the
 * current Configuration. handle keeps per-playback state (session-start and content-play flags,
 * previous state, seek flag, current ad, last position, last update time) and uses it to pick the
 * track call and to skip duplicates. Each call is assembled from builder methods that read the
 * player, the configuration and the parsed context list. A Loading state or a SourceChanged event
 * runs reset, which clears that state and writes a fresh session id into the configuration, so the
 * next Play or AdStart opens a new session. Session ids are read from
 * configuration.ebaMediaSessionIds on every call; the tracker does not store them.
 */
package be.zaltator.player.eba

import android.content.Context

import be.zaltator.eba.Eba
import be.zaltator.eba.Schema
import be.zaltator.eba.SelfDescribingSchema
import be.zaltator.eba.schemas.Ad
import be.zaltator.eba.schemas.AdBreakName
import be.zaltator.eba.schemas.ContentBrand
import be.zaltator.eba.schemas.ContentMedia
import be.zaltator.eba.schemas.Environment
import be.zaltator.eba.schemas.MediaQoe
import be.zaltator.eba.schemas.MediaSession
import be.zaltator.eba.schemas.MediaSubtype
import be.zaltator.eba.schemas.Player
import be.zaltator.eba.schemas.PlayerState
import be.zaltator.eba.schemas.StreamType
import be.zaltator.mobile.lib.data.MediaInfo
import be.zaltator.mobile.lib.model.Env
import be.zaltator.mobile.lib.model.MediaType
import be.zaltator.player.core.AdInfo
import be.zaltator.player.core.AnalyticsEvent
import be.zaltator.player.core.Configuration
import be.zaltator.player.core.EventHandler
import be.zaltator.player.core.EventHandlerFactory
import be.zaltator.player.core.MediaUri
import be.zaltator.player.core.VrtAudioPlayerController
import be.zaltator.player.core.VrtPlayerController
import be.zaltator.player.core.VrtPlayerEvent
import be.zaltator.player.core.VrtPlayerState
import be.zaltator.player.core.VrtVideoPlayerController

import java.math.BigDecimal
import java.math.RoundingMode
import java.util.UUID

/**
 * Factory that plugs Eba media tracking into the player. The fallback brand and subtype are used
 * in contentMedia when the configuration context gives no usable value, and the Eba instance
 * receives every track call from every tracker this factory creates.
 */
class EbaMediaTracker(
    private val eba: Eba,
    private val fallbackContentBrand: ContentBrand,
    private val fallbackMediaSubtype: MediaSubtype? = null
) : EventHandlerFactory {

    /**
     * Each call returns a new tracker with its own state, so two players never share session flags
     * or player ids.
     */
    override fun create(context: Context, player: VrtPlayerController): EventHandler =
        EbaPlayerTracker(player)

    /**
     * Inner so the tracker can reach eba and the fallback values of the enclosing factory. The
     * player passed here is also the one that every builder method reads from.
     */
    private inner class EbaPlayerTracker(
        val player: VrtPlayerController
    ) : EventHandler {
        // Set on the Loaded state; contentMedia uses its title only when the configuration
        // metadata has neither analyticsTitle nor title.
        private var mediaInfo: MediaInfo? = null
        // Parsed lazily on the first handled event after a reset, because reset sets it back to
        // null.
        private var mediaContexts: List<SelfDescribingSchema>? = null
        // Guards against sending a second session start, whether it came from the Play state or
        // from AdStart, and gates buffer, pause, quality and session-update events until a session
        // exists.
        private var hasTrackedMediaSessionStart: Boolean = false
        // Set by the first Play that is not an ad; seek events are only sent once content play has
        // been tracked.
        private var hasTrackedMediaContentPlay: Boolean = false
        // Sent as the player id in the Player schema; reset replaces it, so each loaded source
        // reports a different id.
        private var playerId: UUID = UUID.randomUUID()
        // Lets a state update compare against the state before it, for buffer start and end and
        // for resume after pause. It is assigned at the end of each StateUpdated branch.
        private var previousPlayerState: VrtPlayerState = VrtPlayerState.None
        // Pairs SeekStart with SeekEnd: a second Seeking event before SeekEnd is ignored, and a
        // SeekEnd without an earlier start is ignored too.
        private var playerIsSeeking: Boolean = false
        private var playerIsBuffering: Boolean = false
        // The ad currently playing, set by AdStart and cleared by AdEnd. Ad pause and ad resume
        // are only sent while it is non-null.
        private var adInfo: AdInfo? = null
        // Latest position from TimeUpdate or SeekEnd, used as the position for a seek start in
        // preference to player.currentTime().
        private var lastReceivedCurrentTime: Double? = null
        // Epoch seconds of the last session start, content play or session update. TimeUpdate
        // measures its throttle interval from this value.
        private var mediaSessionUpdatedAt: Int? = null

        // Returns the tracker to its state before any event, so the next Play or AdStart sends a
        // fresh session start and content play.
        private fun reset() {
            previousPlayerState = VrtPlayerState.None
            playerIsBuffering = false
            playerIsSeeking = false
            hasTrackedMediaSessionStart = false
            hasTrackedMediaContentPlay = false
            mediaSessionUpdatedAt = null
            lastReceivedCurrentTime = null
            playerId = UUID.randomUUID()
            mediaContexts = null
            mediaInfo = null
            adInfo = null

            // One new id is written to both the original and the current session id, so a new
            // session starts as its own original. previousMediaSessionId is left as it was.
            // Nothing is written when the configuration or its id holder is null.
            val newId = UUID.randomUUID().toString()
            player.configuration?.ebaMediaSessionIds?.originalMediaSessionId = newId
            player.configuration?.ebaMediaSessionIds?.currentMediaSessionId = newId
        }

        // Each event is handled synchronously: a state or event is mapped to zero or more Eba
        // calls, and the tracker state is then updated. Every mediaSession built here uses the
        // current session id as it stands in the configuration at that moment.
        override fun handle(event: VrtPlayerEvent, configuration: Configuration) {
            // The contexts come from the configuration passed with the event, so after a reset
            // they are taken from whichever configuration arrives first.
            if (mediaContexts == null) {
                mediaContexts = parseMediaContexts(configuration)
            }
            when (event) {
                is VrtPlayerEvent.StateUpdated -> {

                    // A change away from Buffering sends buffer end before the new state is
                    // handled. For a Loading state this happens before reset clears the session
                    // flag.
                    if (previousPlayerState is VrtPlayerState.Buffering && event.state !is VrtPlayerState.Buffering) {
                        if (hasTrackedMediaSessionStart) {
                            eba.trackMediaBufferEnd(
                                mediaSession = mediaSession(
                                    configuration.ebaMediaSessionIds.currentMediaSessionId,
                                    player,
                                    configuration
                                ),
                                playerState = playerState(player),
                                mediaQoe = mediaQoe(player),
                            )
                        }
                    }

                    // The state is matched after the buffer-end check and before
                    // previousPlayerState is updated, so each branch still sees the state that
                    // came before it.
                    when (val state = event.state) {
                        is VrtPlayerState.Loading -> {
                            reset()
                        }
                        is VrtPlayerState.None -> {}
                        is VrtPlayerState.Loaded -> {
                            mediaInfo = state.mediaInfo
                        }
                        is VrtPlayerState.Play -> {
                            // The first Play opens the session with all content contexts. The
                            // context lookups return null when no matching schema was supplied.
                            if (!hasTrackedMediaSessionStart) {

                                eba.trackMediaSessionStart(
                                    mediaSession = mediaSession(
                                        configuration.ebaMediaSessionIds.currentMediaSessionId,
                                        player,
                                        configuration
                                    ),
                                    contentMedia = contentMedia(
                                        configuration,
                                        player,
                                        mediaContexts
                                    ),
                                    contentProgram = contentProgram(),
                                    contentSeason = contentSeason(),
                                    contentEpisode = contentEpisode(),
                                    player = player(configuration.env),
                                    pageContext = pageContext(),
                                    playerState = playerState(player)
                                )
                                hasTrackedMediaSessionStart = true
                                // Epoch seconds truncated to Int; TimeUpdate subtracts it to
                                // throttle session updates.
                                mediaSessionUpdatedAt = (System.currentTimeMillis() / 1000).toInt()
                            }

                            // Content play is only sent once per session and never while an ad
                            // plays, so a preroll delays it until the first content Play.
                            if (!hasTrackedMediaContentPlay && !state.isPlayingAd) {
                                eba.trackMediaContentPlay(
                                    mediaSession = mediaSession(
                                        configuration.ebaMediaSessionIds.currentMediaSessionId,
                                        player,
                                        configuration
                                    ),
                                    playerState = playerState(player),
                                )
                                hasTrackedMediaContentPlay = true
                                mediaSessionUpdatedAt = (System.currentTimeMillis() / 1000).toInt()
                            }

                            if (playerIsBuffering) {
                                playerIsBuffering = false
                                if (hasTrackedMediaSessionStart) {
                                    eba.trackMediaBufferEnd(
                                        mediaSession = mediaSession(
                                            configuration.ebaMediaSessionIds.currentMediaSessionId,
                                            player,
                                            configuration
                                        ),
                                        playerState = playerState(player),
                                        mediaQoe = mediaQoe(player),
                                    )
                                }
                            }

                            // Resume is only reported when coming straight from Pause. During an
                            // ad, resume needs a stored adInfo; if there is none, nothing is sent.
                            if (previousPlayerState is VrtPlayerState.Pause) {
                                if (state.isPlayingAd) {
                                    adInfo?.let { currentAdInfo ->
                                        eba.trackMediaAdResume(
                                            mediaSession = mediaSession(
                                                configuration.ebaMediaSessionIds.currentMediaSessionId,
                                                player,
                                                configuration
                                            ),
                                            playerState = playerState(player),
                                            ad = ad(currentAdInfo),
                                        )
                                    }
                                } else {
                                    eba.trackMediaContentResume(
                                        mediaSession = mediaSession(
                                            configuration.ebaMediaSessionIds.currentMediaSessionId,
                                            player,
                                            configuration
                                        ),
                                        playerState = playerState(player),
                                    )
                                }
                            }
                        }
                        is VrtPlayerState.Pause -> {
                            // Pause before a session start is not reported. An ad pause with no
                            // stored adInfo is dropped as well.
                            if (hasTrackedMediaSessionStart) {
                                if (state.isPlayingAd) {
                                    adInfo?.let { currentAdInfo ->
                                        eba.trackMediaAdPause(
                                            mediaSession = mediaSession(
                                                configuration.ebaMediaSessionIds.currentMediaSessionId,
                                                player,
                                                configuration
                                            ),
                                            playerState = playerState(player),
                                            ad = ad(currentAdInfo)
                                        )
                                    }
                                } else {
                                    eba.trackMediaContentPause(
                                        mediaSession = mediaSession(
                                            configuration.ebaMediaSessionIds.currentMediaSessionId,
                                            player,
                                            configuration
                                        ),
                                        playerState = playerState(player),
                                    )
                                }
                            }
                        }
                        is VrtPlayerState.Stop -> {}
                        is VrtPlayerState.Ended -> {
                            // Ended sends content complete and then session end, in that order. It
                            // does not check hasTrackedMediaSessionStart and does not reset the
                            // flags, so a later Play in the same source does not start a new
                            // session.
                            eba.trackMediaContentComplete(
                                mediaSession = mediaSession(
                                    configuration.ebaMediaSessionIds.currentMediaSessionId,
                                    player,
                                    configuration
                                ),
                                playerState = playerState(player)
                            )
                            eba.trackMediaSessionEnd(
                                mediaSession = mediaSession(
                                    configuration.ebaMediaSessionIds.currentMediaSessionId,
                                    player,
                                    configuration
                                ),
                                playerState = playerState(player)
                            )
                        }
                        is VrtPlayerState.Closed -> {
                            // Closed only ends the session; no content complete is sent.
                            eba.trackMediaSessionEnd(
                                mediaSession = mediaSession(
                                    configuration.ebaMediaSessionIds.currentMediaSessionId,
                                    player,
                                    configuration
                                ),
                                playerState = playerState(player)
                            )
                        }
                        is VrtPlayerState.Buffering -> {
                            // Repeated Buffering states send only one buffer start, and only after
                            // the session has started.
                            if (previousPlayerState !is VrtPlayerState.Buffering) {
                                if (hasTrackedMediaSessionStart) {
                                    eba.trackMediaBufferStart(
                                        mediaSession = mediaSession(
                                            configuration.ebaMediaSessionIds.currentMediaSessionId,
                                            player,
                                            configuration
                                        ),
                                        playerState = playerState(player),
                                        mediaQoe = mediaQoe(player),
                                    )
                                }
                            }
                        }
                    }
                    // Recorded for every StateUpdated, including None and Stop, which send nothing
                    // themselves.
                    previousPlayerState = event.state
                }
                is VrtPlayerEvent.SourceChanged -> {
                    // A new source gets the same reset as a Loading state, including a new session
                    // id.
                    reset()
                }
                is VrtPlayerEvent.Error -> {
                    // Errors are sent whether or not a session has started, with the error message
                    // wrapped by error().
                    eba.trackMediaError(
                        contentMedia = contentMedia(configuration, player, mediaContexts),
                        error = error(event.error),
                        mediaSession = mediaSession(
                            configuration.ebaMediaSessionIds.currentMediaSessionId,
                            player,
                            configuration
                        ),
                        mediaQoe = mediaQoe(player),
                        playerState = playerState(player),
                        player = player(configuration.env),
                    )
                }
                is VrtPlayerEvent.MediaError -> {
                    // For a media error only the exception's toString text is sent; code and stack
                    // trace are left null.
                    eba.trackMediaError(
                        contentMedia = contentMedia(configuration, player, mediaContexts),
                        error = be.zaltator.eba.schemas.Error(
                            message = event.exception.toString(),
                            code = null,
                            stackTrace = null,
                        ),
                        mediaSession = mediaSession(
                            configuration.ebaMediaSessionIds.currentMediaSessionId,
                            player,
                            configuration
                        ),
                        mediaQoe = mediaQoe(player),
                        playerState = playerState(player),
                        player = player(configuration.env),
                    )
                }
                is VrtPlayerEvent.Analytics -> {
                    // Only seek analytics are tracked; every other analytics event falls to the
                    // empty else branch.
                    when (val analyticsEvent = event.event) {
                        is AnalyticsEvent.Seeking -> {
                            // The seek start position prefers lastReceivedCurrentTime, the last
                            // TimeUpdate or SeekEnd position, and falls back to the player's
                            // current time when none has been received since the reset.
                            if (hasTrackedMediaContentPlay && !playerIsSeeking) {
                                playerIsSeeking = true
                                eba.trackMediaSeekStart(
                                    mediaSession(
                                        configuration.ebaMediaSessionIds.currentMediaSessionId,
                                        player,
                                        configuration,
                                        lastReceivedCurrentTime ?: player.currentTime()
                                    ),
                                    playerState(player)
                                )
                            }
                        }
                        is AnalyticsEvent.SeekEnd -> {
                            if (hasTrackedMediaContentPlay && playerIsSeeking) {
                                playerIsSeeking = false
                                // The seek target is stored before sending, so the next seek start
                                // without an intervening TimeUpdate begins from this position.
                                lastReceivedCurrentTime = analyticsEvent.time
                                eba.trackMediaSeekEnd(
                                    mediaSession(
                                        configuration.ebaMediaSessionIds.currentMediaSessionId,
                                        player,
                                        configuration,
                                        analyticsEvent.time
                                    ),
                                    playerState(player),
                                )
                            }
                        }
                        else -> {}
                    }
                }
                is VrtPlayerEvent.AdStart -> {
                    // Stored before any tracking so a later Pause or Play during the ad can report
                    // ad pause and resume.
                    adInfo = event.adInfo
                    if (!hasTrackedMediaSessionStart) {
                        // An ad before content opens the session here. Unlike the Play path,
                        // mediaSessionUpdatedAt is not set, so TimeUpdate treats it as null (0).
                        eba.trackMediaSessionStart(
                            mediaSession = mediaSession(
                                configuration.ebaMediaSessionIds.currentMediaSessionId,
                                player,
                                configuration
                            ),
                            contentMedia = contentMedia(configuration, player, mediaContexts),
                            contentProgram = contentProgram(),
                            contentSeason = contentSeason(),
                            contentEpisode = contentEpisode(),
                            player = player(configuration.env),
                            pageContext = pageContext(),
                            playerState = playerState(player)
                        )
                        hasTrackedMediaSessionStart = true
                    }
                    // Ad play is sent for every AdStart, including repeated ones. The ad schema is
                    // built from the event's own adInfo.
                    eba.trackMediaAdPlay(
                        mediaSession = mediaSession(
                            configuration.ebaMediaSessionIds.currentMediaSessionId,
                            player,
                            configuration
                        ),
                        playerState = playerState(player),
                        ad = ad(event.adInfo)
                    )
                }
                is VrtPlayerEvent.AdSkip -> {
                    eba.trackMediaAdSkip(
                        mediaSession = mediaSession(
                            configuration.ebaMediaSessionIds.currentMediaSessionId,
                            player,
                            configuration
                        ),
                        playerState = playerState(player),
                        ad = ad(event.adInfo)
                    )
                }
                is VrtPlayerEvent.AdEnd -> {
                    // After ad complete the stored ad is cleared, so later pause and resume events
                    // are reported as content.
                    eba.trackMediaAdComplete(
                        mediaSession = mediaSession(
                            configuration.ebaMediaSessionIds.currentMediaSessionId,
                            player,
                            configuration
                        ),
                        playerState = playerState(player),
                        ad = ad(event.adInfo)
                    )
                    adInfo = null
                }
                is VrtPlayerEvent.QualityChange -> {
                    // Quality changes before the session start are dropped; the event description
                    // is sent as the reason.
                    if (hasTrackedMediaSessionStart) {
                        eba.trackMediaQualityChange(
                            mediaSession = mediaSession(
                                configuration.ebaMediaSessionIds.currentMediaSessionId,
                                player,
                                configuration
                            ),
                            mediaQoe = mediaQoe(player),
                            playerState = playerState(player),
                            player = player(configuration.env),
                            contentMedia = contentMedia(configuration, player, mediaContexts),
                            reason = event.description,
                        )
                    }
                }
                is VrtPlayerEvent.VolumeChanged -> {}
                is VrtPlayerEvent.WillEnterPiP -> {}
                is VrtPlayerEvent.WillExitPiP -> {}
                is VrtPlayerEvent.PresentationModeChanged -> {}
                is VrtPlayerEvent.MetaDataUpdated -> {}
                is VrtPlayerEvent.PlaylistUpdate -> {}
                is VrtPlayerEvent.DurationChanged -> {}
                is VrtPlayerEvent.AdLoaded -> {}
                is VrtPlayerEvent.Action -> {}
                is VrtPlayerEvent.AdBreakStart -> {}
                is VrtPlayerEvent.AdBreakEnd -> {}
                is VrtPlayerEvent.TimeUpdate -> {
                    // Stored on every tick so a later seek start knows the pre-seek position.
                    lastReceivedCurrentTime = event.currentTime
                    val currentTimeSeconds = System.currentTimeMillis() / 1000
                    // With mediaSessionUpdatedAt null the elvis uses 0, so the difference equals
                    // the current epoch seconds and passes the check below.
                    val secondsSinceLastUpdate = (currentTimeSeconds - (mediaSessionUpdatedAt ?: 0)).toInt()
                    // True only when a non-NaN duration was reported and no ad is playing; it only
                    // affects on-demand media.
                    val mediaSessionUpdateConditionIsFulfilled = event.duration != null && event.duration?.isNaN() == false && !player.isPlayingAd
                    // Session updates are throttled: livestreams every 300 seconds, on demand media as decided per position
                    if (hasTrackedMediaSessionStart && secondsSinceLastUpdate > 3) {
                        val shouldTrackMediaSessionUpdate = if (player.isLivestream) {
                            // Example: last update at 1000 and now 1300 gives 300 % 300 == 0, so
                            // an update is sent; a tick at 1299 or 1301 sends none.
                            secondsSinceLastUpdate % 300 == 0
                        } else {
                            // On-demand updates need the condition above and the decision of
                            // shouldTrackOnDemandSessionUpdate, which gets the duration (0.0 if
                            // null), the playback position, the wall clock in seconds and the last
                            // update time.
                            mediaSessionUpdateConditionIsFulfilled && shouldTrackOnDemandSessionUpdate(
                                event.duration ?: 0.0,
                                event.currentTime,
                                currentTimeSeconds,
                                mediaSessionUpdatedAt
                            )
                        }
                        if (shouldTrackMediaSessionUpdate) {
                            eba.trackMediaSessionUpdate(
                                mediaSession(
                                    configuration.ebaMediaSessionIds.currentMediaSessionId,
                                    player,
                                    configuration
                                ),
                                playerState(player)
                            )
                            // Resets the throttle base so the next interval is measured from this
                            // update.
                            mediaSessionUpdatedAt = (System.currentTimeMillis() / 1000).toInt()
                        }
                    }
                }
                is VrtPlayerEvent.TextTrackVisibilityChanged -> {}
            }
        }

        // Each key of metaData.ebaContexts becomes a schema name with its value as data, for
        // example a key starting with the content_program prefix matches contentProgram(). With no
        // metadata or no contexts the result is null and every lookup returns null.
        private fun parseMediaContexts(configuration: Configuration): List<SelfDescribingSchema>? {
            return configuration.metaData?.ebaContexts?.map {
                SelfDescribingSchema(
                    it.key,
                    it.value
                )
            }
        }

        // Builds the session schema with ids from the configuration and position fields from the
        // given time. Example for on-demand media at 10 s of 30 s: playhead 10, markerTime 10000,
        // percentage 33.333… rounded up at two decimals to 33.34.
        private fun mediaSession(
            mediaSessionId: String,
            player: VrtPlayerController,
            configuration: Configuration,
            currentTime: Double = player.currentTime()
        ): MediaSession {
            // Livestreams have no offset
            val offsetTime = currentTime.takeIf { !player.isLivestream }
            // Truncates to whole milliseconds: 12.5 s becomes 12500; null for livestreams.
            val currentTimeInMilliseconds = offsetTime?.times(1000)?.toInt()
            val currentTimeInSeconds = offsetTime?.toInt()
                ?: (System.currentTimeMillis() / 1000).toInt()
            // A NaN duration is treated as 0.0, which makes the percentage below null.
            val duration = player.duration.let { if (it.isNaN()) { 0.0 } else { it } }
            // Only calculate the percentage if the duration is set (non zero)
            val percentage: Double? = if (duration != 0.0) {
                // Assuming duration and currentTime are in seconds
                offsetTime?.div(duration)?.times(100)
            } else null
            var roundedPercentage: BigDecimal? = null
            if (!player.isLivestream) {
                // For on demand media a NaN percentage is sent as 0.0
                val percentage = percentage?.let { if (it.isNaN()) { 0.0 } else { it } }
                // RoundingMode.UP rounds away from zero, so 33.333 becomes 33.34 and 12.5 becomes
                // 12.50. For livestreams roundedPercentage stays null.
                roundedPercentage = percentage?.toBigDecimal()?.setScale(2, RoundingMode.UP)
            }
            // For on demand media, mediaPlayhead receives the playback offset in seconds. Only for
            // livestreams, where the offset is null, does it receive the wall clock in epoch
            // seconds.
            return MediaSession(
                id = mediaSessionId,
                originalMediaSessionId = configuration.ebaMediaSessionIds.originalMediaSessionId,
                previousMediaSessionId = configuration.ebaMediaSessionIds.previousMediaSessionId,
                mediaPlayhead = currentTimeInSeconds,
                markerTime = currentTimeInMilliseconds,
                markerPercentage = roundedPercentage?.toFloat()
            )
        }

        // Video controllers supply video bitrate and codec, audio controllers supply audio
        // bitrate, and any other controller leaves them null. bitrateIndicated is always the
        // player's bandwidth, and all other quality fields are null.
        private fun mediaQoe(player: VrtPlayerController): MediaQoe = MediaQoe(
            bitrateVideo = (player as? VrtVideoPlayerController)?.bitrate,
            bitrateAudio = (player as? VrtAudioPlayerController)?.bitrate,
            bitrateBuffer = null,
            bitrateIndicated = player.bandwidth,
            bufferEmptyCount = null,
            bufferEmptyDuration = null,
            codec = (player as? VrtVideoPlayerController)?.codec,
            droppedFrames = null,
            latency = null,
            tracedRoute = null
        )

        // A content-media context supplied in the configuration is sent as-is. Only when none is
        // present is a ContentMedia built from the configuration and the player.
        private fun contentMedia(
            configuration: Configuration,
            player: VrtPlayerController,
            mediaContexts: List<SelfDescribingSchema>?
        ): Schema {
            return mediaContexts?.firstOrNull {
                it.schema.startsWith("iglu:be.zaltator/context_content_media/jsonschema")
            } ?: run {
                val duration = player.duration.let { if (it.isNaN()) { 0.0 } else { it } }
                // Title falls back through analyticsTitle, metadata title and the loaded MediaInfo
                // title, to "[unknown]" when all are null.
                val title = configuration.metaData?.analyticsTitle ?: configuration.metaData?.title ?: mediaInfo?.title ?: "[unknown]"

                val id = configuration.analyticsReference

                // A media reference is only available for MediaUri.Vrt sources; other URI types
                // give null.
                val mediaReference = (configuration.mediaUri as? MediaUri.Vrt)?.mediaReference

                // Livestreams have no duration
                val durationInMilliseconds = if (!player.isLivestream) {
                    // Seconds to truncated milliseconds: 95.5 s becomes 95500. A NaN duration was
                    // already turned into 0.0 above.
                    duration.times(1000).toInt()
                } else null

                // Maps the app's MediaType to the Eba enum one-to-one; the when has no else
                // branch, so a new case has to be added here.
                val mediaType = when (configuration.mediaType) {
                    MediaType.Audio -> be.zaltator.eba.schemas.MediaType.audio
                    MediaType.Video -> be.zaltator.eba.schemas.MediaType.video
                }

                // The context string goes through safeMediaSubType; an absent key or a null result
                // uses the factory's fallback, which may itself be null.
                val mediaSubtype = configuration.context?.get("media_subtype")
                    ?.let { safeMediaSubType(it) }
                    ?: fallbackMediaSubtype

                val streamType = if (player.isLivestream) StreamType.live else StreamType.ondemand

                // Same pattern as the subtype, except that the fallback brand is never null.
                val contentBrand = configuration.context?.get("contentBrand")
                    ?.let { safeContentBrand(it) } ?: fallbackContentBrand

                ContentMedia(
                    title = title,
                    id = id,
                    mediaReference = mediaReference,
                    duration = durationInMilliseconds,
                    mediaType = mediaType,
                    mediaSubtype = mediaSubtype,
                    streamType = streamType,
                    contentBrand = contentBrand
                )
            }
        }

        // Program, season, episode and page contexts are matched by schema prefix; the first match
        // wins, and duplicates after it are ignored.
        private fun contentProgram(): SelfDescribingSchema? = mediaContexts?.firstOrNull {
            it.schema.startsWith("iglu:be.zaltator/context_content_program/jsonschema")
        }

        private fun contentSeason(): SelfDescribingSchema? = mediaContexts?.firstOrNull {
            it.schema.startsWith("iglu:be.zaltator/context_content_season/jsonschema")
        }

        private fun contentEpisode(): SelfDescribingSchema? = mediaContexts?.firstOrNull {
            it.schema.startsWith("iglu:be.zaltator/context_content_episode/jsonschema")
        }

        private fun pageContext(): SelfDescribingSchema? = mediaContexts?.firstOrNull {
            it.schema.startsWith("iglu:be.zaltator/context_page/jsonschema")
        }

        // The id is this tracker's playerId, so it changes on every reset. Development and Staging
        // both report stag.
        private fun player(environment: Env): Player = Player(
            application = "be.zaltator.mobile.lib",
            version = "21.4.1",
            id = playerId.toString(),
            env = when (environment) {
                Env.Development -> {
                    Environment.stag
                }
                Env.Staging -> {
                    Environment.stag
                }
                Env.Production -> {
                    Environment.prod
                }
                is Env.Local -> {
                    Environment.local
                }
            }
        )

        // Volume is scaled to a percentage and truncated: 0.75 becomes 75. Fullscreen, pip and
        // captions are false for non-video controllers, and settings and incognito are always
        // false.
        private fun playerState(player: VrtPlayerController): PlayerState {
            return PlayerState(
                volume = (player.volume * 100).toInt(),
                mute = player.isMuted,
                fullscreen = (player as? VrtVideoPlayerController)?.isFullscreen ?: false,
                pip = (player as? VrtVideoPlayerController)?.isInPip ?: false,
                cast = player.isCast,
                settings = false,
                captions = (player as? VrtVideoPlayerController)?.hasActiveTextTracks() ?: false,
                errorType = null,
                incognito = false,
                speed = player.playbackSpeed.toFloat(),
            )
        }

        // Every ad is reported with breakName preroll. Duration is truncated to whole seconds
        // before scaling to milliseconds: 15.7 s gives 15000, and a null or NaN duration gives 0.
        private fun ad(adInfo: AdInfo) = Ad(
            title = adInfo.info,
            id = adInfo.adId,
            duration = (adInfo.duration?.let { if (it.isNaN()) { 0.0 } else { it } }?.toInt() ?: 0) * 1000,
            mediaType = null,
            breakName = AdBreakName.preroll,
            creator = adInfo.advertiser,
            format = null,
            adBreakId = null,
            position = null
        )

        // Wraps a possibly null message; code and stack trace are always null.
        private fun error(message: String?) = be.zaltator.eba.schemas.Error(
            message = message,
            code = null,
            stackTrace = null
        )
    }
}
