package be.zaltator.player

import android.media.MediaFormat
import android.os.Looper
import android.support.v4.media.session.MediaSessionCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.mediarouter.media.MediaRouter
import be.zaltator.player.casting.VrtCastManager
import com.google.android.gms.cast.framework.CastContext
import com.sun.net.httpserver.HttpServer
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodecList
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration

/** Test input: generated WAV tracks and JSON answers served from this machine, and looper driving. */
object PlayerTestSupport {

    /**
     * The cast pieces are process-wide singletons: each test gets fresh ones on its application,
     * made while the process is in the background, as the app makes them at its start.
     */
    fun resetCast() {
        (ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry).currentState = Lifecycle.State.CREATED
        listOf(MediaRouter::class.java to "sGlobal", CastContext::class.java to "sharedInstance", VrtCastManager::class.java to "instance")
            .forEach { (type, field) -> type.getDeclaredField(field).apply { isAccessible = true }.set(null, null) }
    }

    /** A mono 16-bit PCM WAV of a sine tone. */
    fun wav(seconds: Double, sampleRate: Int = 8000): ByteArray {
        val samples = (seconds * sampleRate).toInt()
        val data = ByteBuffer.allocate(samples * 2).order(ByteOrder.LITTLE_ENDIAN)
        repeat(samples) { data.putShort((Math.sin(it * 0.05) * 8000).toInt().toShort()) }
        val out = ByteArrayOutputStream()
        val header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
        header.put("RIFF".toByteArray()).putInt(36 + samples * 2).put("WAVEfmt ".toByteArray())
            .putInt(16).putShort(1).putShort(1).putInt(sampleRate).putInt(sampleRate * 2).putShort(2).putShort(16)
            .put("data".toByteArray()).putInt(samples * 2)
        out.write(header.array())
        out.write(data.array())
        return out.toByteArray()
    }

    /** Serves each path's body on 127.0.0.1 (404 for others); base URL is "http://127.0.0.1:<port>". */
    fun serve(routes: Map<String, ByteArray>): HttpServer =
        HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { exchange ->
                val body = routes[exchange.requestURI.path]
                exchange.responseHeaders.add("Content-Type", if (exchange.requestURI.path.endsWith(".wav")) "audio/wav" else "application/json")
                exchange.sendResponseHeaders(if (body == null) 404 else 200, if (body == null) -1 else body.size.toLong())
                body?.let { exchange.responseBody.write(it) }
                exchange.close()
            }
            start()
        }

    fun HttpServer.url(path: String = "") = "http://127.0.0.1:${address.port}$path"

    /** Robolectric has no audio decoders: a pass-through one for the PCM that ExoPlayer reads from WAV. */
    fun installRawAudioDecoder() {
        val name = "test.audio.raw.decoder"
        val format = MediaFormat().apply { setString(MediaFormat.KEY_MIME, "audio/raw") }
        ShadowMediaCodecList.addCodec(
            MediaCodecInfoBuilder.newBuilder().setName(name).setIsEncoder(false)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format).build())
                .build()
        )
        ShadowMediaCodec.addDecoder(name, ShadowMediaCodec.CodecConfig(100_000, 100_000) { input, output -> output.put(input) })
    }

    /** A media session's implementation, which holds what Robolectric's MediaController can't reach. */
    fun sessionImpl(session: MediaSessionCompat): Any =
        MediaSessionCompat::class.java.getDeclaredField("mImpl").apply { isAccessible = true }.get(session)!!

    /**
     * Runs the main looper (and so the clock the players run by) until the condition holds. The clock
     * runs at half speed, so loading threads under load keep up (ExoPlayer fails playback that is
     * stuck buffering for 4 s of clock time).
     */
    fun idleUntil(timeoutMs: Long = 30_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "condition not met in time" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(40)
        }
    }
}
