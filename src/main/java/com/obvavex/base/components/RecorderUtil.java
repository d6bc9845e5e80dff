/*
 * Records microphone audio to a new file and reports each outcome to a RecorderListener. start
 * creates the file through FileUtil, sets up a MediaRecorder for AAC audio in an MPEG-4 container
 * and begins recording. complete ends the recording: stop keeps the file and reports the elapsed
 * milliseconds through onSuccess, while cancel deletes the file and calls onCancel. destroy
 * releases the recorder without any callback. The path, recorder, recording flag and timing fields
 * carry state between these calls, and getData, getFilePath and getTimeInterval read the last
 * recording.
 */
package com.obvavex.base.components;

import android.media.MediaRecorder;
import android.util.Log;

import com.obvavex.base.util.CommUtil;
import com.obvavex.base.util.file.FileUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class RecorderUtil {

    private static final String TAG = "RecorderUtil";

    private String mFilePath = null;
    private MediaRecorder mRecorder = null;
    public boolean isRecording = false;
    private RecorderListener listener;
    private long startTime;
    private long timeInterval;

    public RecorderUtil(RecorderListener listener){
        this.listener = listener;
    }

    public void start() {
        // Each recording gets a fresh file whose name comes from the current time in milliseconds.
        File audioFile = FileUtil.INSTANCE.getFile("tempAudio_"+System.currentTimeMillis()+".mp3", "audio", false);//建立们文件
        if (audioFile != null) {
            mFilePath = audioFile.getAbsolutePath();//获取路径
        }

        // If the file cannot be created, start returns with no listener callback. mFilePath then
        // keeps whatever value an earlier recording set.
        if (audioFile == null) {
            return;// 文件创建失败直接返回
        }

        // A recorder still running from an earlier start is released before it is replaced.
        if (isRecording && mRecorder != null) {
            mRecorder.release();
            mRecorder = null;
        }

        mRecorder = new MediaRecorder();// 创建录音对象
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);// 从麦克风采集声音数据
        // MediaRecorder needs the source set first, then the output format, and only then the
        // output file and encoder, all before prepare. Reordering these calls makes them throw
        // IllegalStateException.
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);// 内容输出格式
        mRecorder.setOutputFile(mFilePath);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);// 音频编码方式
        // startTime is taken before prepare, so the reported duration includes the preparation
        // time.
        startTime = System.currentTimeMillis();
        try {
            mRecorder.prepare();// 准备录制

            mRecorder.start();// 开始录制

            isRecording = true;

            if(listener!=null) {
                listener.onStart(mFilePath);
            }

        } catch (Exception e) {
            CommUtil.INSTANCE.logE(TAG, "prepare() failed");
            // On failure the recorder is released and onFail is reported, but the created file
            // stays on disk.
            destroy();
            if(listener!=null){
                listener.onFail();
            }
        }
    }

    public void complete(boolean isCancel){
        if(isCancel){
            cancel();
        }else{
            stop();
        }
    }

    public void stop() {
        if(mFilePath == null){return;}
        timeInterval = System.currentTimeMillis() - startTime;
        try {
            // MediaRecorder.stop throws a RuntimeException when no valid audio was captured, for
            // example when stop comes right after start. That case goes to onFail.
            mRecorder.stop();
            if(listener!=null){
                // onSuccess runs before the recorder is released and before isRecording turns
                // false.
                listener.onSuccess(timeInterval, mFilePath);
            }
            mRecorder.release();
            mRecorder = null;
            isRecording = false;
        } catch (Exception e) {
            CommUtil.INSTANCE.logE(TAG, "release() failed");
            destroy();
            if(listener!=null){
                listener.onFail();
            }
        }
    }

    public void destroy() {
        try {
            if (mRecorder != null) {
                mRecorder.release();
                mRecorder = null;
                isRecording = false;
            }
        }catch (Exception e){
        }
    }

    /**
     * The file is deleted and onCancel is called only when a recorder exists. isRecording is
     * cleared in every case.
     */
    public synchronized void cancel() {
        if (mRecorder != null) {
            try {
                mRecorder.release();
                mRecorder = null;

                if (mFilePath != null) {
                    new File(mFilePath).delete();// 删除文件
                }

                if(listener!=null){
                    listener.onCancel();
                }
            } catch (Exception e) {
                e.printStackTrace();
                if(listener!=null){
                    listener.onFail();
                }
            }

        }
        isRecording = false;
    }


    public byte[] getData() {
        if(mFilePath == null){return null;}
        File file = new File(mFilePath);
        try {
            // The whole file is returned in memory, and null comes back when no path exists or the
            // read fails.
            return readFile(file);
        } catch (IOException e) {
            Log.e(TAG, "read file error" +e);
        }
        return null;
    }

    public String getFilePath(){
        return mFilePath;
    }

    public long getTimeInterval(){
        // The duration is truncated to whole seconds, so 2999 ms gives 2.
        return timeInterval/1000;
    }

    private static byte[] readFile(File file) throws IOException {
        RandomAccessFile f = new RandomAccessFile(file, "r");
        try {
            long longlength = f.length();
            // The int cast loses bits for files of 2 GB or more, and the mismatch with longlength
            // detects that.
            int length = (int) longlength;
            if (length != longlength)
                throw new IOException("File size >= 2 GB");
            byte[] data = new byte[length];
            f.readFully(data);
            return data;
        } finally {
            f.close();
        }
    }

    public interface RecorderListener{
        void onStart(String path);
        void onSuccess(long duration,String path);
        void onCancel();
        void onFail();
    }
}
