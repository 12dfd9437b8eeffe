/*
 * Replacement for WaveRecorder of com.github.squti's Android Wave Recorder, which no registry here
 * serves, with only the members that MainActivity calls: records the microphone through
 * android.media.AudioRecord on its own thread into a PCM WAV file with a 44-byte header.
 */
package com.github.squti.androidwaverecorder;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public class WaveRecorder {

    /** The recording format: rate in Hz, an AudioFormat input channel mask and an AudioFormat encoding. */
    public static class WaveConfig {
        int sampleRate = 16000;
        int channels = AudioFormat.CHANNEL_IN_MONO;
        int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;

        public void setSampleRate(int sampleRate) {
            this.sampleRate = sampleRate;
        }

        public void setChannels(int channels) {
            this.channels = channels;
        }

        public void setAudioEncoding(int audioEncoding) {
            this.audioEncoding = audioEncoding;
        }
    }

    private static final String TAG = "WaveRecorder";
    private final String filePath;
    private final WaveConfig waveConfig = new WaveConfig();
    private volatile boolean recording;
    private Thread thread;

    public WaveRecorder(String filePath) {
        this.filePath = filePath;
    }

    public WaveConfig getWaveConfig() {
        return waveConfig;
    }

    @SuppressLint("MissingPermission")
    public void startRecording() {
        int bufferSize = AudioRecord.getMinBufferSize(waveConfig.sampleRate, waveConfig.channels, waveConfig.audioEncoding);
        AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, waveConfig.sampleRate,
                waveConfig.channels, waveConfig.audioEncoding, bufferSize);
        audioRecord.startRecording();
        recording = true;
        thread = new Thread(() -> write(audioRecord, new byte[bufferSize]));
        thread.start();
    }

    /** Returns once the file is complete. */
    public void stopRecording() {
        recording = false;
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void write(AudioRecord audioRecord, byte[] buffer) {
        try (RandomAccessFile file = new RandomAccessFile(filePath, "rw")) {
            file.setLength(0);
            file.write(new byte[44]);
            while (recording) {
                int read = audioRecord.read(buffer, 0, buffer.length);
                if (read > 0) file.write(buffer, 0, read);
            }
            file.seek(0);
            file.write(header((int) file.length() - 44));
        } catch (IOException e) {
            Log.e(TAG, "Cannot write " + filePath, e);
        } finally {
            audioRecord.stop();
            audioRecord.release();
        }
    }

    private byte[] header(int dataSize) {
        int channels = Integer.bitCount(waveConfig.channels);
        int bits = waveConfig.audioEncoding == AudioFormat.ENCODING_PCM_8BIT ? 8 : 16;
        int blockAlign = channels * bits / 8;
        return ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
                .put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + dataSize)
                .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16)
                .putShort((short) 1).putShort((short) channels).putInt(waveConfig.sampleRate)
                .putInt(waveConfig.sampleRate * blockAlign).putShort((short) blockAlign).putShort((short) bits)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(dataSize)
                .array();
    }
}
