/*
 * Feeds a MediaSessionCompat queue from a Playlist plus the loaded AudioConfiguration, and answers
 * MediaSessionConnector about the active item and the skip actions it allows. Each item's queue id
 * is the hash code of its raw media URI as a Long. The same id keys the mapping that
 * onSkipToQueueItem uses to find a configuration again. Each setter cancels any pending publish
 * job, updates the state and then calls publishPlaylist. publishPlaylist builds the queue items in
 * a coroutine on the given scope and invalidates the connector's queue, metadata and playback
 * state. Subclasses supply the skip behaviour.
 */
package be.zaltator.player.audio

import android.content.Context
import android.os.Bundle
import android.os.ResultReceiver
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat

import be.zaltator.player.audio.ext.mediaDescriptionCompatFrom
import be.zaltator.player.audio.model.AudioConfiguration
import be.zaltator.player.audio.model.Playlist
import be.zaltator.player.core.MetaData
import be.zaltator.player.core.PlayerAction

import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Base queue navigator to sync the playlist with MediaSessionCompat
 */
abstract class VrtQueueNavigator(
    private val context: Context,
    private val mediaSession: MediaSessionCompat,
    private val mediaSessionConnector: MediaSessionConnector,
    private val coroutineScope: CoroutineScope
) : MediaSessionConnector.QueueNavigator {

    private var playlist: Playlist? = null

    private var currentAudioConfiguration: AudioConfiguration? = null
    /**
     * -1 when nothing is loaded, otherwise the URI hash id that queue items also use.
     */
    private var currentAudioConfigurationLongId: Long = -1
    /**
     * Two tracks whose URIs share a hash code share one key, and the later track replaces the
     * earlier one. Only setPlaylist rebuilds this map, so a current item outside the playlist is
     * never in it.
     */
    private val longIdAudioConfigurationMapping = mutableMapOf<Long, AudioConfiguration>()

    /**
     * Kept so that a newer update can cancel a publish that is still building its queue.
     */
    private var publishJob: Job? = null

    /**
     * Set up playlist with context
     * AudioConfiguration parameter is optional but must be provided when the
     * loaded media is not represented by an item in the playlist
     */
    fun setPlaylist(
        playlist: Playlist?,
        audioConfiguration: AudioConfiguration?
    ) {
        // Cancelling first stops an earlier publish that is still running, so the newest state is
        // the one that sets the queue.
        publishJob?.cancel()

        this.playlist = playlist

        this.currentAudioConfiguration = audioConfiguration

        this.currentAudioConfigurationLongId =
            audioConfiguration?.mediaUri?.rawUri?.hashCode()?.toLong() ?: -1

        longIdAudioConfigurationMapping.clear()

        // mutableMapOf keeps insertion order, so the published queue follows the playlist's track
        // order.
        playlist?.let {
            it.tracks.forEach { audioConfig ->
                longIdAudioConfigurationMapping[audioConfig.mediaUri.rawUri.hashCode().toLong()] =
                    audioConfig
            }
        }

        publishPlaylist()
    }

    /**
     * Update only the current item in the context of playlist
     */
    fun setCurrentAudioConfig(audioConfiguration: AudioConfiguration) {
        publishJob?.cancel()

        this.currentAudioConfiguration = audioConfiguration
        this.currentAudioConfigurationLongId = audioConfiguration.mediaUri.rawUri.hashCode().toLong()
        publishPlaylist()
    }

    /**
     * Update only the metadata of the current item
     */
    fun updateMetadata(metadata: MetaData) {
        // Does nothing when no item is current. Otherwise it republishes the whole queue with the
        // copied metadata.
        currentAudioConfiguration?.let {
            setCurrentAudioConfig(
                audioConfiguration = it.copy(
                    metadata = metadata
                )
            )
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // QueueNavigator overrides
    ///////////////////////////////////////////////////////////////////////////

    override fun getSupportedQueueNavigatorActions(player: Player): Long {
        // Example: a current item that allows PreviousTrack and NextTrack, with a next track in
        // the playlist, gives SKIP_TO_QUEUE_ITEM | SKIP_TO_PREVIOUS | SKIP_TO_NEXT. Next also
        // needs a following track, while previous only needs the allowed action. The result is 0
        // when nothing is current.
        return currentAudioConfiguration?.let { current ->
            var actions = PlaybackStateCompat.ACTION_SKIP_TO_QUEUE_ITEM

            if (current.allowedPlayerActions.filterIsInstance<PlayerAction.PreviousTrack>().isNotEmpty()) {
                actions = actions or PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
            }

            if (current.allowedPlayerActions.filterIsInstance<PlayerAction.NextTrack>().isNotEmpty() &&
                playlist?.getNextTrack(current) != null) {
                actions = actions or PlaybackStateCompat.ACTION_SKIP_TO_NEXT
            }

            actions
        } ?: run {
            0L
        }
    }

    override fun onTimelineChanged(player: Player) {
        // A timeline change gets the same handling as a change of the current media item.
        super.onCurrentMediaItemIndexChanged(player)
    }

    override fun onCommand(player: Player,
                           command: String,
                           extras: Bundle?,
                           cb: ResultReceiver?): Boolean {
        // no-op: Not handled
        return false
    }

    override fun getActiveQueueItemId(player: Player?): Long {
        // Matches the id given to the current item's queue entry, so the session can mark that
        // entry as active.
        return currentAudioConfigurationLongId
    }

    /**
     * hasPreviousItem is false when nothing is current, when there is no playlist, or when the
     * playlist has no earlier track.
     */
    override fun onSkipToPrevious(player: Player) {
        // default implementation, allow subclass to override
        onSkipToPrevious(
            player,
            hasPreviousItem = currentAudioConfiguration
                ?.let { current -> playlist?.getPreviousTrack(current) != null }
                ?: run { false }
        )
    }

    override fun onSkipToQueueItem(player: Player, id: Long) {
        // Unknown ids are ignored, including the id of a current item that is not in the playlist.
        this.longIdAudioConfigurationMapping[id]
            ?.let {
                onSkipToItem(player, it)
            }
    }

    abstract fun onSkipToItem(player: Player, audioConfiguration: AudioConfiguration)
    abstract override fun onSkipToNext(player: Player)
    abstract fun onSkipToPrevious(player: Player, hasPreviousItem: Boolean)

    ///////////////////////////////////////////////////////////////////////////
    // Supports
    ///////////////////////////////////////////////////////////////////////////

    private fun publishPlaylist() {
        // With no current item, the queue is cleared at once and no job is launched.
        if (currentAudioConfiguration == null) {
            mediaSession.setQueue(emptyList())
            mediaSessionConnector.invalidateMediaSessionQueue()
            mediaSessionConnector.invalidateMediaSessionMetadata()
            mediaSessionConnector.invalidateMediaSessionPlaybackState()

            return
        }

        publishJob = coroutineScope.launch {

            val queue = mutableListOf<MediaSessionCompat.QueueItem>()

            val current = currentAudioConfiguration
            val currentPlaylist = playlist

            // take the current audio config and if it is not
            // registered in playlist add it first
            if ((currentPlaylist?.indexOfTrack(current) ?: -1) < 0 && current != null) {
                queue.add(queueItemFromAudioConfig(current))
            }

            // Playlist entries reuse their map keys as ids, so onSkipToQueueItem can resolve them.
            val playlistItems = longIdAudioConfigurationMapping.map { (id, audioConfig) ->
                queueItemFromAudioConfig(
                    audioConfig = audioConfig,
                    id = id
                )
            }

            queue.addAll(playlistItems)

            // The queue is set and the connector invalidated only after every item has been built,
            // inside the same job.
            mediaSession.setQueue(queue)
            mediaSessionConnector.invalidateMediaSessionQueue()
            mediaSessionConnector.invalidateMediaSessionMetadata()
            mediaSessionConnector.invalidateMediaSessionPlaybackState()
        }
    }

    private suspend fun queueItemFromAudioConfig(
        audioConfig: AudioConfiguration,
        id: Long? = null
    ): MediaSessionCompat.QueueItem {
        // Without an explicit id, the URI hash id is used, the same formula as everywhere else in
        // this class.
        return MediaSessionCompat.QueueItem(
            context.mediaDescriptionCompatFrom(audioConfig),
            id ?: audioConfig.mediaUri.rawUri.hashCode().toLong()
        )
    }
}
