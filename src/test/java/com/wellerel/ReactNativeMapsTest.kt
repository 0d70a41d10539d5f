/*
 * Checks that toPlaylist turns a React Native map into a playlist: a track needs a url or a
 * mediaReference, a map without tracks gives null, and only some extras survive.
 */
package com.wellerel

import be.zaltator.player.core.MediaUri
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class ReactNativeMapsTest {

    @Test
    fun playlistTracksComeFromAUrlOrAMediaReferenceAndOthersAreSkipped() {
        val playlist = JavaOnlyMap.of("tracks", JavaOnlyArray.of(
            JavaOnlyMap.of("url", "http://127.0.0.1/a.mp3", "title", "A", "extras", JavaOnlyMap.of("duration", "12.5", "n", 3)),
            JavaOnlyMap.of("mediaReference", "ref-2", "analyticsReference", "an-2", "context", JavaOnlyMap.of("program", "news")),
            JavaOnlyMap.of("title", "no source")
        )).toPlaylist()!!

        val (a, b) = playlist.tracks
        assertEquals(2, playlist.tracks.size)
        assertEquals("A", a.metaData?.title)
        // The numeric extra n is dropped; only the string value remains.
        assertEquals(mapOf("duration" to "12.5"), a.metaData?.extras)
        // With no analyticsReference given, the url serves as one.
        assertEquals("http://127.0.0.1/a.mp3", a.analyticsReference)
        assertEquals("ref-2", (b.mediaUri as MediaUri.Vrt).mediaReference)
        assertEquals("an-2", b.analyticsReference)
        assertEquals(mapOf("program" to "news"), b.context)
        assertNull(JavaOnlyMap().toPlaylist())
    }
}
