/*
 * Keeps one process-wide bridge between the Google Cast framework and app code, turning cast
 * session changes and remote player updates into VrtCastEvent values for registered handlers. It
 * tracks the current CastSession only while the process is started: onStart adopts any running
 * session, hooks its media client and adds the session listener, and onStop removes that listener
 * and drops the session. When a session starts or resumes with a media client, a status callback
 * and a progress listener are attached, and every event fans out through sendEvent. setup must run
 * before instance or getInstance is used.
 */
package be.zaltator.player.casting

import android.app.Application
import android.content.Context
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.mediarouter.media.MediaRouter
import be.zaltator.player.casting.ext.toVrtCastMediaInfo
import be.zaltator.player.core.ChromecastSkin
import com.google.android.gms.cast.CastDevice
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaStatus
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.SessionManager
import com.google.android.gms.cast.framework.SessionManagerListener
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.google.gson.Gson
import java.util.concurrent.CopyOnWriteArrayList

@Suppress("unused")
class VrtCastManager private constructor(application: Application) : DefaultLifecycleObserver {

    /**
     * Reading instance before setup throws UninitializedPropertyAccessException, because it is a
     * lateinit property; after setup the same object is always returned.
     */
    companion object {
        fun setup(application: Application) {
            // A second setup call is ignored, so the first Application passed in is the one kept.
            if (Companion::instance.isInitialized.not()) {
                instance = VrtCastManager(application)
            }
        }

        /**
         * The getter is renamed on the JVM because its default name, getInstance, would clash with
         * the explicit getInstance() below.
         */
        @get:JvmName("instanceProperty") lateinit var instance: VrtCastManager private set
        fun getInstance(): VrtCastManager = instance
    }

    private val castContext: CastContext = CastContext.getSharedInstance(application)
    /**
     * Read by CastSkinMessage for the device name. It is null when there is no session and after
     * onStop, so every getter built on it also yields null or false then.
     */
    internal var castSession: CastSession? = null
    private val sessionManager: SessionManager = castContext.sessionManager
    /**
     * Copy-on-write lets a handler add or remove handlers while sendEvent is iterating, because
     * each iteration walks a snapshot and cannot throw ConcurrentModificationException.
     */
    private val eventHandlers = CopyOnWriteArrayList<VrtCastEventHandler>()

    init {
        // If the process is already started when this runs, the lifecycle replays onStart to the
        // new observer at once. The call is expected on the main thread.
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    /* Don't initiate the castSession at the beginning, but
     * check for castSession on onStart and remove the session on onStop.
     * This ensures that the sessionManagerListener listeners are only called when the app is in the foreground.
     */

    val remoteMediaClient: RemoteMediaClient?
        get() = castSession?.remoteMediaClient

    @Suppress("unused")
    fun addEventHandler(handler: VrtCastEventHandler) {
        // Duplicates are skipped, so a handler added twice still gets each event once.
        if (eventHandlers.contains(handler).not()) {
            eventHandlers.add(handler)
        }
    }

    @Suppress("unused")
    fun removeEventHandler(handler: VrtCastEventHandler) {
        if (eventHandlers.contains(handler)) {
            eventHandlers.remove(handler)
        }
    }

    /**
     * Handlers run synchronously on the caller's thread, in the order they were added.
     */
    private fun sendEvent(event: VrtCastEvent) {
        eventHandlers.forEach {
            it.handle(event)
        }
    }

    private val sessionManagerListener: SessionManagerListener<CastSession> =
        object : SessionManagerListener<CastSession> {

            override fun onSessionStarting(session: CastSession) {
                // Consider this to be a first "Connecting" state
                sendEvent(VrtCastEvent.SessionStarting)
            }

            // The session is stored before the null check because remoteMediaClient reads it. If
            // the session has no media client, no listeners are attached and no SessionStarted
            // event is sent.
            override fun onSessionStarted(session: CastSession, sessionId: String) {
                castSession = session
                if (remoteMediaClient != null) {
                    initRemoteMediaClientListeners()
                    sendEvent(VrtCastEvent.SessionStarted)
                }
            }

            // The error code is dropped; handlers only learn that the start failed.
            override fun onSessionStartFailed(session: CastSession, error: Int) {
                sendEvent(VrtCastEvent.SessionStartFailed)
            }

            override fun onSessionSuspended(session: CastSession, reason: Int) {
                sendEvent(VrtCastEvent.SessionSuspended)
            }

            override fun onSessionResuming(session: CastSession, sessionId: String) {
                sendEvent(VrtCastEvent.SessionResuming)
            }

            // wasSuspended is ignored, so a resume after suspension and any other resume produce
            // the same SessionResumed event.
            override fun onSessionResumed(session: CastSession, wasSuspended: Boolean) {
                castSession = session
                if (remoteMediaClient != null) {
                    initRemoteMediaClientListeners()
                    sendEvent(VrtCastEvent.SessionResumed)
                }
            }

            override fun onSessionResumeFailed(session: CastSession, error: Int) {
                sendEvent(VrtCastEvent.SessionResumeFailed)
            }

            override fun onSessionEnding(session: CastSession) {
                sendEvent(VrtCastEvent.SessionEnding)
            }

            override fun onSessionEnded(session: CastSession, error: Int) {
                castSession = null
                sendEvent(VrtCastEvent.SessionEnded)
            }
        }

    private val remoteMediaClientCallback: RemoteMediaClient.Callback =
        object : RemoteMediaClient.Callback() {

            // No event is sent when the client has no media info or the conversion returns null.
            // Player states that match no branch, such as unknown, are dropped as well.
            override fun onStatusUpdated() {
                remoteMediaClient?.let { rmc ->
                    rmc.mediaInfo?.toVrtCastMediaInfo()?.let { mediaInfo ->
                        when (rmc.playerState) {
                            MediaStatus.PLAYER_STATE_IDLE -> {
                                // Only the finished idle reason maps to Finished. Any other idle
                                // reason, for example cancelled or error, is reported as Closed
                                // with the same media info.
                                if (rmc.idleReason == MediaStatus.IDLE_REASON_FINISHED) {
                                    sendEvent(
                                        VrtCastEvent.RemoteMediaClientStateUpdated(
                                            VrtRemoteMediaClientState.Finished,
                                            mediaInfo
                                        )
                                    )
                                } else {
                                    sendEvent(
                                        VrtCastEvent.RemoteMediaClientStateUpdated(
                                            VrtRemoteMediaClientState.Closed,
                                            mediaInfo
                                        )
                                    )
                                }
                            }
                            MediaStatus.PLAYER_STATE_PLAYING -> {
                                sendEvent(
                                    VrtCastEvent.RemoteMediaClientStateUpdated(
                                        VrtRemoteMediaClientState.Playing,
                                        mediaInfo
                                    )
                                )
                            }
                            MediaStatus.PLAYER_STATE_PAUSED -> {
                                sendEvent(
                                    VrtCastEvent.RemoteMediaClientStateUpdated(
                                        VrtRemoteMediaClientState.Paused,
                                        mediaInfo
                                    )
                                )
                            }
                            MediaStatus.PLAYER_STATE_BUFFERING -> {
                                sendEvent(
                                    VrtCastEvent.RemoteMediaClientStateUpdated(
                                        VrtRemoteMediaClientState.Buffering,
                                        mediaInfo
                                    )
                                )
                            }
                            MediaStatus.PLAYER_STATE_LOADING -> {
                                sendEvent(
                                    VrtCastEvent.RemoteMediaClientStateUpdated(
                                        VrtRemoteMediaClientState.Loading,
                                        mediaInfo
                                    )
                                )
                            }
                        }
                    }
                }
            }

            override fun onMetadataUpdated() {
                remoteMediaClient?.mediaInfo?.toVrtCastMediaInfo()?.let { mediaInfo ->
                    sendEvent(VrtCastEvent.RemoteMediaClientMediaInfoUpdated(mediaInfo))
                }
            }
        }

    /**
     * The first value is the position and the second the total length, both in milliseconds. It
     * fires at the period passed in initRemoteMediaClientListeners.
     */
    private val progressListener = RemoteMediaClient.ProgressListener { progressMs, durationMs ->
        remoteMediaClient?.mediaInfo?.toVrtCastMediaInfo()?.let { mediaInfo ->
            sendEvent(
                VrtCastEvent.ProgressUpdate(
                    progressMs = progressMs,
                    durationMs = durationMs,
                    mediaInfo = mediaInfo
                )
            )
        }
    }

    private fun initRemoteMediaClientListeners() {
        remoteMediaClient?.let { mediaClient ->
            // Remove potential old listeners
            mediaClient.unregisterCallback(remoteMediaClientCallback)
            mediaClient.removeProgressListener(progressListener)

            // Initiate new listeners
            mediaClient.registerCallback(remoteMediaClientCallback)
            // With a 1_000 ms period, a ten-second stretch of playback yields about ten
            // ProgressUpdate events.
            mediaClient.addProgressListener(progressListener, 1_000)
        }
    }

    val mediaStatus: MediaStatus?
        get() {
            return remoteMediaClient?.mediaStatus
        }

    val mediaInfo: MediaInfo?
        get() {
            return remoteMediaClient?.mediaInfo
        }

    /**
     * The raw media info is converted again on every read, so the result can be null even when
     * mediaInfo is not.
     */
    val vrtMediaInfo: VrtCastMediaInfo?
        get() {
            return remoteMediaClient?.mediaInfo?.toVrtCastMediaInfo()
        }

    @Suppress("unused")
    fun deviceFriendlyName(): String? {
        return castSession?.castDevice?.friendlyName
    }

    /**
     * Only routes the MediaRouter currently knows are searched. Selecting one is just a request,
     * and the outcome arrives later through the session listener events, not as a return value.
     */
    fun connectToDevice(routeId: String, context: Context) {
        val route = MediaRouter.getInstance(context).routes.firstOrNull { it.id == routeId }
        // select() returns Unit, which is never null, so the throw runs only when no route has a
        // matching id.
        route?.select() ?: throw Exception("Route with id $routeId not found.")
    }

    @Suppress("MemberVisibilityCanBePrivate")
    fun endCastSession(stopChromecast: Boolean) {
        // The flag is passed straight to the framework's endCurrentSession; the SessionEnded event
        // then arrives through the listener.
        sessionManager.endCurrentSession(stopChromecast)
    }

    val isConnected: Boolean get() {
        // False when no session is held, which includes any time the app is in the background.
        return castSession?.let {
            it.isConnected
        } ?: false
    }

    fun canCastVideo(): Boolean {
        return castSession?.let {
            // False when there is no session or the device object is missing; otherwise it
            // reflects the video-out capability.
            it.castDevice?.hasCapability(CastDevice.CAPABILITY_VIDEO_OUT)
        } ?: false
    }

    @Suppress("unused")
    fun applyCastSkin(skin: ChromecastSkin) {
        // Without a session nothing is sent. Gson serializes the object's fields, so the JSON
        // carries skin and deviceName; the manager is only a constructor argument and is not
        // included.
        castSession?.let {
            it.sendMessage(
                "urn:x-cast:be.zaltator.cast.skin",
                Gson().toJson(CastSkinMessage(skin, this))
            )
        }
    }

    @Suppress("MemberVisibilityCanBePrivate")
    fun destroy() {
        // Detaches listeners only from the client of the session held right now; clients of
        // earlier sessions are not touched here.
        remoteMediaClient?.let { remoteMediaClient ->
            remoteMediaClient.unregisterCallback(remoteMediaClientCallback)
            remoteMediaClient.removeProgressListener(progressListener)
        }

        // The process lifecycle observer stays registered, so a later onStart re-adds this
        // listener and the media client hooks.
        sessionManager.removeSessionManagerListener(sessionManagerListener, CastSession::class.java)
        castSession = null
    }

    /** DefaultLifecycleObserver Methods **/

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        // A session that began while the app was in the background is picked up here, because the
        // session listener was not registered then.
        castSession = sessionManager.currentCastSession
        // Such a session's media client reports playback as one started in the foreground does.
        initRemoteMediaClientListeners()
        sessionManager.addSessionManagerListener(sessionManagerListener, CastSession::class.java)
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
        sessionManager.removeSessionManagerListener(sessionManagerListener, CastSession::class.java)
        // From here on, isConnected is false and applyCastSkin does nothing until the next
        // onStart.
        castSession = null
    }
}
