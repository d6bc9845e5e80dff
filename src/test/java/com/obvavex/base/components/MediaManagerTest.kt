/*
 * Checks MediaManager's audio, ringtone and stop-all paths, plus RecorderUtil, using Robolectric's
 * shadow MediaPlayer and SoundPool. Each audio test registers fake media info for a data source so
 * the shadow player can prepare it. It then calls a MediaManager entry point and advances the main
 * looper until the shared listener has logged the expected event string. setUp stops all playback
 * and clears that log, so every test begins with nothing playing and no events. MediaManager's
 * private static fields are read by reflection to reach the shadow player and sound pool.
 */
package com.obvavex.base.components

import android.media.MediaPlayer
import android.media.SoundPool
import android.os.Looper
import com.obvavex.base.util.file.FileUtil
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo
import org.robolectric.shadows.ShadowMediaPlayer.State
import org.robolectric.shadows.util.DataSource
import xyz.doikki.videoplayer.player.VideoView
import xyz.doikki.videoplayer.player.VideoViewManager
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MediaManagerTest {

    /**
     * Ordered log of listener callbacks. Assertions compare exact sequences against it.
     */
    private val events = mutableListOf<String>()
    private val listener = object : AudioListener() {
        // audioFlag is the listener's own property, read when the callback fires. "start:f1" shows
        // that playAudio set the flag before starting, and "start:null" means no flag was given.
        override fun onStart() { events += "start:$audioFlag" }
        // Progress is logged at most once, so the sequence does not depend on how many updates
        // fire while idling.
        override fun onProgressUpdate(position: Int, totalDuration: Int) { if ("progress" !in events) events += "progress" }
        override fun onStop(isInterrupt: Boolean) { events += "stop:$isInterrupt" }
        override fun onError(e: Exception?) { events += "error" }
    }

    private fun idleUntil(what: String) {
        // Runs up to 300 rounds. Each round advances the shadow main looper by 10 ms and sleeps 10
        // ms of real time so background work such as a download can finish. It returns as soon as
        // the event appears; otherwise the assertion fails and prints the events seen.
        repeat(300) { if (what in events) return; shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10)); Thread.sleep(10) }
        assertTrue("$what in $events", what in events)
    }

    /**
     * get(null) works only for a static field, which is how MediaManager's state is stored here.
     */
    private fun field(name: String) = MediaManager::class.java.getDeclaredField(name).apply { isAccessible = true }.get(null)
    /**
     * Shadow of the player MediaManager currently holds, used to check its state, volumes and data
     * source.
     */
    private fun player() = shadowOf(field("mediaPlayer") as MediaPlayer)

    /** an audio file in files/audio with its media info for the player */
    private fun audio(durationMs: Int): File {
        // The nanoTime name keeps each file distinct, so media info registered for one call cannot
        // match another test's file.
        val file = FileUtil.getFile("a${System.nanoTime()}.mp3", FileUtil.audio, true)!!
        // The bytes are arbitrary; the shadow player takes the duration from the registered
        // MediaInfo, not from the file.
        file.writeBytes(byteArrayOf(1, 2, 3))
        // MediaInfo(duration, 0) gives the source a zero preparation delay, so it prepares as soon
        // as the looper runs.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.absolutePath), MediaInfo(durationMs, 0))
        return file
    }

    @Before
    fun setUp() {
        // Stops anything a previous test left playing, so its callbacks cannot land in the fresh
        // events list.
        MediaManager.stopAll()
        events.clear()
    }

    @Test
    fun fileAudioStartsReportsProgressAndCompletesWithItsFlag() {
        val file = audio(2000)
        MediaManager.playAudio(file.absolutePath, listenProgress = true, listener = listener, audioFlag = "f1")
        idleUntil("progress")
        assertEquals(listOf("start:f1", "progress"), events)
        assertEquals("f1", MediaManager.lastAudioTag)
        assertEquals(DataSource.toDataSource(file.absolutePath), player().dataSource)

        // 2100 ms passes the 2000 ms registered duration. The player completes, which should give
        // onStop(false) and clear lastAudioTag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100))
        assertEquals("stop:false", events.last())
        assertNull(MediaManager.lastAudioTag)
    }

    @Test
    fun httpAudioIsDownloadedIntoTheAudioDirFirst() {
        val bytes = byteArrayOf(7, 8, 9, 10)
        MockWebServer().use { server ->
            server.enqueue(MockResponse().setBody(Buffer().write(bytes)))
            val name = "h${System.nanoTime()}.mp3"
            // Expected download target in the audio dir. Media info is registered for this local
            // path, so playback can only start if the player is handed the downloaded file rather
            // than the URL.
            val target = FileUtil.getFile(name, FileUtil.audio)!!
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(target.absolutePath), MediaInfo(1000, 0))
            // The URL's last path segment equals the target's name, matching where the download is
            // expected to land.
            MediaManager.playAudio(server.url("/voice/$name").toString(), listener)
            idleUntil("start:null")
            assertEquals("/voice/$name", server.takeRequest().path)
            assertArrayEquals(bytes, target.readBytes())
        }
    }

    @Test
    fun assetAudioPlaysFromItsDescriptorAndIsControlled() {
        val asset = "images/clock_font.png" // an uncompressed asset of the framework
        val offset = RuntimeEnvironment.getApplication().assets.openFd(asset).startOffset
        // Turns descriptor data sources into keys built from their start offset, so the info
        // registered next matches the descriptor opened for the asset.
        DataSource.setFileDescriptorTransform { _, start -> "fd@$start" }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("fd@$offset"), MediaInfo(5000, 0))
        MediaManager.playAudio("assets://$asset", listener)
        idleUntil("start:null")
        // Restores the default mapping so the transform does not affect later tests.
        DataSource.reset()
        MediaManager.pauseAudio(true)
        assertEquals(State.PAUSED, player().state)
        MediaManager.pauseAudio(false)
        assertEquals(State.STARTED, player().state)
        // closeVoice mutes through the volume rather than pausing; the left channel is checked at
        // 0 and, after openVoice, the right channel at 1.
        MediaManager.closeVoice()
        assertEquals(0f, player().leftVolume)
        MediaManager.openVoice()
        assertEquals(1f, player().rightVolume)

        // An explicit stop counts as an interrupt: onStop(true) is expected and the player should
        // end in STOPPED.
        MediaManager.stopAudio()
        assertEquals("stop:true", events.last())
        assertEquals(State.STOPPED, player().state)
    }

    @Test
    fun aPlayerErrorReachesTheListener() {
        val file = audio(5000)
        // Schedules a player error 500 ms into playback of this source.
        ShadowMediaPlayer.getMediaInfo(DataSource.toDataSource(file.absolutePath)).scheduleErrorAtOffset(500, 1, 0)
        MediaManager.playAudio(file.absolutePath, listener)
        idleUntil("start:null")
        // 600 ms passes the error offset but not the 5000 ms duration, so only "error" may follow
        // "start:null", with no stop event.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertEquals(listOf("start:null", "error"), events)
    }

    @Test
    fun ringtonePlaysOnceLoadedAndAgainFromTheCache() {
        val path = audio(500).absolutePath
        // The first call only loads the sound; nothing plays until the pool reports the load
        // finished.
        MediaManager.playRingtone(path)
        val pool = shadowOf(field("soundPool") as SoundPool)
        assertFalse(pool.wasPathPlayed(path))
        pool.notifyPathLoaded(path, true)
        assertEquals(1, pool.getPathPlaybacks(path).size)
        // The path is already loaded, so this call plays straight away without another load
        // notification.
        MediaManager.playRingtone(path)
        assertEquals(2, pool.getPathPlaybacks(path).size)
    }

    @Test
    fun stopAllStopsTheAudioAndReleasesTheVideos() {
        // Registers a video view under "v1" so that stopAll's release can be seen in
        // VideoViewManager.
        VideoViewManager.instance().add(VideoView(RuntimeEnvironment.getApplication()), "v1")
        MediaManager.playAudio(audio(5000).absolutePath, listener)
        idleUntil("start:null")
        MediaManager.stopAll()
        assertEquals("stop:true", events.last())
        assertNull(VideoViewManager.instance().get("v1"))
    }

    @Test
    fun recorderHandsTheFileAndItsLengthOnAndCancelDeletesIt() {
        // Collects callback arguments in order: the start path, then either duration and path on
        // success, or "cancel".
        val rec = mutableListOf<Any>()
        val recorder = RecorderUtil(object : RecorderUtil.RecorderListener {
            override fun onStart(path: String) { rec += path }
            override fun onSuccess(duration: Long, path: String) { rec += duration; rec += path }
            override fun onCancel() { rec += "cancel" }
            override fun onFail() { rec += "fail" }
        })
        recorder.start()
        val file = File(rec[0] as String)
        assertEquals(File(FileUtil.rootFilesDir, FileUtil.audio), file.parentFile)
        assertTrue(recorder.isRecording)
        // Sleeps so the reported duration is at least 30.
        Thread.sleep(30)
        recorder.complete(false)
        // Removing the duration, the first element equal to rec[1], must leave the start path and
        // the success path, both the same file.
        assertEquals(listOf(file.path, file.path), rec - rec[1])
        assertTrue(rec[1] as Long >= 30)
        assertFalse(recorder.isRecording)

        rec.clear()
        recorder.start()
        // Creates content so the file surely exists; the later check then shows that cancelling
        // deleted it.
        File(rec[0] as String).writeBytes(byteArrayOf(1))
        recorder.complete(true)
        assertEquals("cancel", rec.last())
        assertFalse(File(rec[0] as String).exists())
    }

    @Test
    fun theMicIsAvailable() {
        assertTrue(MediaManager.validateMicAvailability())
    }
}
