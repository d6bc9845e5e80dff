/*
 * Plays audio for the app from one shared singleton: short sounds through a SoundPool that is
 * created when first needed, longer tracks through a single MediaPlayer that is reset between
 * uses, and tagged videos through VideoViewManager. playAudio stops any earlier track, then
 * initAudio, after a 50 ms delay on the UI thread, stores the listener and flags, downloads http
 * sources, and asks for audio permission if waveform capture is on. It then calls prepareAsync.
 * When the player is prepared, it starts playback, an optional Visualizer that feeds
 * computeVolume, and an optional progress poll that runs once a second. Completion, errors and
 * stopAudio all go through stopAudioInner, which removes those helpers and notifies and then
 * clears lastListener.
 */
package com.obvavex.base.components

import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioRecord
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.media.SoundPool
import android.media.audiofx.Visualizer

import com.obvavex.base.library.BackgroundWork
import com.obvavex.base.library.Contexts
import com.obvavex.base.library.rxjava.SchedulerTransformer
import com.obvavex.base.util.CommUtil
import com.obvavex.base.util.StringUtil
import com.obvavex.base.util.file.FileUtil

import io.reactivex.Observable
import io.reactivex.disposables.Disposable

import java.io.File
import java.util.concurrent.TimeUnit

import xyz.doikki.videoplayer.player.VideoViewManager

object MediaManager {

    /**
     * Created once by initMediaPlayer and reused afterwards; playAudio calls reset on it so that
     * setDataSource can be called again.
     */
    private var mediaPlayer: MediaPlayer? = null
    private var visualizer: Visualizer? = null
    private var soundPool: SoundPool? = null
    /**
     * Gets the callbacks for the current track only; stopAudioInner sets it to null, so player
     * events after a stop reach no one.
     */
    var lastListener: AudioListener? = null
    var lastAudioTag: Any? = null
    var lastVideoTag: String? = null
    private var progressDisposable: Disposable? = null
    private var downloadDisposable: BackgroundWork<*>? = null
    private var captureData = false
    private var listenProgress = false
    /**
     * Maps each address to its SoundPool sample id; it is created together with the pool and
     * cleared when stopAudio releases the pool.
     */
    private var ringtoneIds: MutableMap<String, Int>? = null

    /**
     * True only when a video tag is stored and VideoViewManager's onBackPress returns true for
     * that tag.
     */
    val isVideoPlaying: Boolean
        get() = lastVideoTag != null && VideoViewManager.instance().onBackPress(lastVideoTag)

    /**
     * The first request for an address only loads the sample, and the load-complete listener plays
     * it. Later requests play the cached id directly. An address that is neither an asset nor a
     * file is ignored, and exceptions are only printed.
     */
    fun playRingtone(address: String){
        try {
            if(soundPool == null) {
                soundPool = SoundPool(3, AudioManager.STREAM_MUSIC, 5)
                ringtoneIds = mutableMapOf()

                // Plays each sample as soon as its load finishes, which is how a first request is
                // heard.
                soundPool?.setOnLoadCompleteListener { pool, sampleId, status ->
                    pool.play(sampleId, 1f, 1f, 100, 0, 1f)
                }
            }
            if(ringtoneIds!!.containsKey(address).not()){
                if(StringUtil.isAsset(address)){
                    // Removes the scheme to get the asset path; use closes the descriptor after
                    // the load.
                    Contexts.context.assets.openFd(address.replace("assets://","")).use { assetFile ->
                        ringtoneIds!![address] = soundPool!!.load(assetFile, 100)
                    }
                }else if(StringUtil.isFile(address)) {
                    ringtoneIds!![address] = soundPool!!.load(FileUtil.getPathWithoutPrefix(address), 100)
                }
            }else{
                soundPool!!.play(ringtoneIds!![address]!!, 1f, 1f, 100, 0, 1f)
            }
        }catch (e: Exception){
            println(e.localizedMessage)
        }
    }

    fun playAudio(address: String?,listener: AudioListener?) {
        playAudio(address,false,false,listener)
    }

    /**
     * The other overload passes false for both flags, so that path never creates a Visualizer or a
     * progress poll.
     */
    fun playAudio(address: String?, captureData: Boolean = false, listenProgress: Boolean = false,listener: AudioListener? = null,audioFlag: Any? = null, isNeedLoading: Boolean = true) {
        if (address.isNullOrBlank()) return
        if (mediaPlayer == null) {
            initMediaPlayer()
        } else {
            try {
                // Stopping here gives the previous listener onStop(true). Because stopAudio also
                // releases the SoundPool, starting a track also drops any cached ringtones.
                if (mediaPlayer!!.isPlaying || lastListener != null || visualizer != null) stopAudio()
                mediaPlayer!!.reset()
            }catch (e: Exception){ e.printStackTrace() }
        }
        initAudio(address,captureData,listenProgress,listener,audioFlag,isNeedLoading)
    }

    private fun initAudio(url: String, captureData: Boolean, listenProgress: Boolean,listener: AudioListener?,audioFlag: Any? = null, isNeedLoading: Boolean){
        // All field writes and the start of the load happen 50 ms later on the UI thread, so the
        // fields still hold the previous request's values until then.
        CommUtil.runOnUIThread(50L){
            this.lastListener = listener
            this.captureData = captureData
            this.listenProgress = listenProgress
            this.lastAudioTag = audioFlag
            this.lastListener?.audioFlag = audioFlag
            // Cancels the progress poll and any pending download of the previous request, so a
            // late download cannot start an old track.
            progressDisposable?.dispose()
            downloadDisposable?.disposed()
            if(StringUtil.isHttp(url)){
                if(isNeedLoading) CommUtil.startLoading()
                // The callback gets the local path of the file; a blank path means nothing is
                // played.
                downloadDisposable = FileUtil.downloadFile(url,"audio"){
                    CommUtil.stopLoading()
                    if(it.isNullOrBlank().not()) checkAudioPermission(it!!)
                }
            }else{
                checkAudioPermission(url)
            }
        }
    }

    private fun checkAudioPermission(path: String){
        // The permission is needed only when a Visualizer will capture the waveform.
        if(captureData.not()) {
            playLocalAudio(path)
        }else{
            // Plays only when the result is exactly true; any other result leaves the request
            // silent.
            Contexts.currentActivity?.checkAudioPermissions { if(it == true) playLocalAudio(path) }
        }
    }

    private fun playLocalAudio(path: String){
        try {
            if(path.startsWith("assets://")){
                val assetPath = path.split("://")
                if(assetPath.size > 1){
                    Contexts.context.assets.openFd(assetPath[1]).use { assetFile ->
                        mediaPlayer!!.setDataSource(assetFile.fileDescriptor, assetFile.startOffset, assetFile.length)
                    }
                }
            }else {
                val audioFile = File(path)
                mediaPlayer!!.setDataSource(audioFile.absolutePath)
            }
            // Asynchronous: playback starts in the prepared listener, not here.
            mediaPlayer!!.prepareAsync()
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    private fun initMediaPlayer(){
        mediaPlayer = MediaPlayer()
        mediaPlayer?.setAudioAttributes(
            AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build()
        )
        mediaPlayer?.setOnBufferingUpdateListener { mp, percent ->
            lastListener?.onBufferUpdate(percent)
        }
        // onStart is called before start, and captureData and listenProgress are read here, so
        // they are the values set by the latest initAudio.
        mediaPlayer?.setOnPreparedListener {
            lastListener?.onStart()
            mediaPlayer?.start()
            if (captureData)
                try {
                    val audioSessionId = mediaPlayer!!.audioSessionId
                    visualizer = Visualizer(audioSessionId)
                    visualizer!!.scalingMode = Visualizer.SCALING_MODE_NORMALIZED
                    // Index 1 of the range is the largest capture size the device supports.
                    visualizer!!.captureSize = Visualizer.getCaptureSizeRange()[1]
                    // The flags request waveform data and no FFT data, at the maximum capture
                    // rate.
                    visualizer!!.setDataCaptureListener(
                        object : Visualizer.OnDataCaptureListener {
                            override fun onWaveFormDataCapture(
                                visualizer: Visualizer,
                                waveform: ByteArray,
                                samplingRate: Int
                            ) {
                                lastListener?.onDbChange(computeVolume(waveform).toInt())
                            }

                            override fun onFftDataCapture(
                                visualizer: Visualizer,
                                fft: ByteArray,
                                samplingRate: Int
                            ) {
                            }
                        },
                        Visualizer.getMaxCaptureRate(),
                        true,
                        false
                    )
                    visualizer!!.enabled = true
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            if(listenProgress)
                // Emits at once and then every second until it is disposed in initAudio or
                // stopAudioInner.
                progressDisposable = Observable.interval(0,1,TimeUnit.SECONDS)
                    .compose(SchedulerTransformer())
                    .subscribe {
                        if (mediaPlayer != null) {
                            try {
                                val currentTime = mediaPlayer!!.currentPosition
                                val totalTime = mediaPlayer!!.duration
                                // Skips the update while the duration is unknown (zero or less).
                                if(totalTime > 0) lastListener?.onProgressUpdate(currentTime,totalTime)
                            }catch (e: Exception){ stopAudioInner(isError = true, exception = e) }
                        }
                    }
        }
        mediaPlayer?.setOnCompletionListener {
            stopAudioInner()
        }
        // Returning true marks the error as handled, so MediaPlayer does not also call the
        // completion listener.
        mediaPlayer?.setOnErrorListener { mp, what, extra ->
            stopAudioInner(isError = true)
            true
        }
    }

    /**
     * Besides stopping the track, this releases the SoundPool, so the next playRingtone builds a
     * new pool and loads samples again.
     */
    fun stopAudio() {
        stopAudioInner(isInterrupt = true)
        soundPool?.release()
        ringtoneIds?.clear()
        soundPool = null
    }

    fun pauseAudio(isPaused: Boolean) {
        if (isPaused) mediaPlayer?.pause() else mediaPlayer?.start()
    }

    fun closeVoice() {
        mediaPlayer?.setVolume(0f, 0f)
    }

    fun openVoice() {
        mediaPlayer?.setVolume(1f, 1f)
    }

    /**
     * Removes the helpers before notifying. An error gives only onError; any other stop gives both
     * onStop overloads, with isInterrupt true only when the stop came through stopAudio.
     */
    private fun stopAudioInner(isInterrupt: Boolean = false, isError: Boolean = false, exception: Exception? = null) {
        progressDisposable?.dispose()
        downloadDisposable?.disposed()
        visualizer?.enabled = false
        visualizer?.release()
        visualizer = null
        if (isError) lastListener?.onError(exception)
        else {
            lastListener?.onStop()
            lastListener?.onStop(isInterrupt)
        }
        // Cleared before the player is stopped, so any callbacks the stop triggers find no
        // listener.
        lastListener = null
        lastAudioTag = null
        try {
            // Stops the player only while it is playing; exceptions from the player state are
            // ignored.
            if(mediaPlayer?.isPlaying == true) mediaPlayer?.stop()
        }catch (e: Exception){}
    }

    fun stopAll() {
        stopAudio()
        // Goes back to idle, but the player is kept and reused by the next playAudio.
        mediaPlayer?.reset()
        VideoViewManager.instance().removeAll()
    }

    fun destroy(){
        if (lastVideoTag.isNullOrBlank().not()) {
            VideoViewManager.instance().onBackPress(lastVideoTag)
            VideoViewManager.instance().releaseByTag(lastVideoTag)
        }
    }

    // Peak level taken from every 32nd sample of the waveform
    fun computeVolume(data: ByteArray): Double {
        // Reads the byte after each 32-byte step, adds 129, wraps it to a signed byte, and doubles
        // it. For example, a byte of -2 gives 127 and then 254, and a byte of 0 gives -127 and
        // then -254. Because max starts at 0, the result is never negative, and an empty array
        // returns 0.
        var max = 0
        for (i in 0 until data.size step 32) {
            val value = (data[i + 1] + 128 + 1).toByte() * 2
            if (value > max) {
                max = value
            }
        }
        return max.toDouble()
    }

    /**
     * Opens the microphone at 44100 Hz mono. Availability requires the stopped state first and the
     * recording state after startRecording. Any exception inside the try returns false, and the
     * recorder is always released. An exception from the constructor reaches the caller, because
     * the constructor runs before the try.
     */
    fun validateMicAvailability(): Boolean {
        var available = true
        val bufferSize = 44100
        val audioRecord = AudioRecord(MediaRecorder.AudioSource.MIC, 44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_DEFAULT, bufferSize * 1)
        try {
            if (audioRecord.recordingState != AudioRecord.RECORDSTATE_STOPPED) {
                available = false
            }
            audioRecord.startRecording()
            if (audioRecord.recordingState != AudioRecord.RECORDSTATE_RECORDING) {
                audioRecord.stop()
                available = false
            }
            // Also reached after the stop above, so stop may run twice when recording never began.
            audioRecord.stop()
        } catch (e:java.lang.Exception){
            return false
        }finally {
            audioRecord.release()
        }
        return available
    }
}
