/*
 * Decodes a stream of ADTS-framed AAC audio (mono, 16 kHz, LC profile) with a MediaCodec and plays
 * the resulting PCM through a streaming AudioTrack. start() or prepare() must run first to build
 * the player and the decoder. decode() then feeds one chunk per call and drains every ready output
 * buffer to the player, and stop() releases both. A separate write() appends raw bytes to a file.
 */
package com.privavio.hnmjpeg.voice;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * 文件名：AACDecoderUtil.java
 *
 */
public class AACDecoderUtil {

    private static final String TAG = "AACDecoderUtil";

    /**
     * Static, so it mutes or unmutes playback for every instance at once; while it is false,
     * decode() still drains and releases output buffers but discards the PCM.
     */
    public static boolean isVoice = true;
    /**
     * Counts decode() calls whose first output dequeue returned a negative index (no frame ready
     * yet, or a format or buffer change notice); exposed through getCount().
     */
    private int count = 0;

    private boolean prepareflag = false;

    public void start() {

        prepareflag = prepare();
    }

    private MediaCodec mDecoder;
    private AudioTrack mPlayer;


    public boolean prepare() {

        boolean isStart = true;

        // The minimum buffer size for 16 kHz mono 16-bit PCM is also used as the track's buffer
        // size; this format matches the mono 16 kHz decoder configured below.
        audioBufSize = AudioTrack.getMinBufferSize(16000/*采样率*/,
                AudioFormat.CHANNEL_CONFIGURATION_MONO, //单声道
                AudioFormat.ENCODING_PCM_16BIT);
        Log.d(TAG, "prepare audioBufSize: " + audioBufSize);
        mPlayer = new AudioTrack(AudioManager.STREAM_MUSIC, 16000, AudioFormat.CHANNEL_CONFIGURATION_MONO,
                AudioFormat.ENCODING_PCM_16BIT, audioBufSize
                , AudioTrack.MODE_STREAM);
        mPlayer.play();

        try {


            final String mime = "audio/mp4a-latm";
            final int KEY_CHANNEL_COUNT = 1;//通道数
            final int KEY_SAMPLE_RATE = 16000;//音频采样率
            final int KEY_BIT_RATE = 8000;//bit率
            final int KEY_AAC_PROFILE = 2;


            mDecoder = MediaCodec.createDecoderByType(mime);
            MediaFormat format = new MediaFormat();
            format.setString(MediaFormat.KEY_MIME, mime);
            format.setInteger( MediaFormat.KEY_CHANNEL_COUNT, KEY_CHANNEL_COUNT);
            format.setInteger( MediaFormat.KEY_SAMPLE_RATE, KEY_SAMPLE_RATE);
            format.setInteger( MediaFormat.KEY_BIT_RATE, KEY_BIT_RATE );
            // Setting KEY_IS_ADTS to 1 tells the decoder that each input buffer begins with an
            // ADTS header, so decode() can pass frames exactly as they arrive.
            format.setInteger(MediaFormat.KEY_IS_ADTS, 1);//aac编码
            format.setInteger( MediaFormat.KEY_AAC_PROFILE, KEY_AAC_PROFILE);


            // This is the standard AAC sampling-frequency index table; the position of the
            // configured rate becomes the 4-bit index in csd-0, so 16000 maps to index 8.
            final int kSamplingFreq[] = {
                    96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350
            };
            int sampleFreqIndex = -1;
            final int kSamplingFreqSize = kSamplingFreq.length;

            for (int i = 0; i < kSamplingFreqSize; i++) {
                if (kSamplingFreq[i] == KEY_SAMPLE_RATE) {
                    Log.d("TAG", "kSamplingFreq " + kSamplingFreq[i] + "" + i);
                    sampleFreqIndex = i;
                }
            }
            // When the rate is missing from the table this returns false, and the AudioTrack
            // created above stays open on this path and on the IOException path until stop()
            // releases it.
            if (sampleFreqIndex == -1) {
                return false;
            }
            int profile = 2;
            int channelCount = 1;
            // Builds the 2-byte AAC AudioSpecificConfig: 5 bits of object type, 4 bits of
            // frequency index, then 4 bits of channel count. With profile 2, index 8 and one
            // channel, byte 0 = (2<<3)|(8>>1) = 0x14 and byte 1 = ((8<<7)&0x80)|(1<<3) = 0x08.
            ByteBuffer csd = ByteBuffer.allocate(2);
            csd.put((byte) ((profile << 3) | (sampleFreqIndex >> 1)));
            ((Buffer) csd).position(1);
            // The low bit of the frequency index lands in the top bit of byte 1; the flip after
            // this sets the limit to 2 and rewinds, so the codec reads both bytes.
            csd.put((byte) (((sampleFreqIndex << 7) & 0x80) | (channelCount << 3)));
            ((Buffer) csd).flip();
            format.setByteBuffer("csd-0", csd);
            System.out.println(Arrays.toString(csd.array()) + "===++");
            // Flags 0 configures a decoder; with no surface, the decoded PCM stays in the codec's
            // output ByteBuffers that decode() reads.
            mDecoder.configure(format, null, null, 0);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        if (mDecoder == null) {
            isStart = false;
        } else {
            mDecoder.start();
        }
        return isStart;
    }

    private int audioBufSize;
    boolean isDeleteAAC = false;

    /**
     * Feeds one input chunk and then plays whatever PCM is ready, and output can lag input by
     * several calls. The bytes buf[offset, offset+length) must fit in one codec input buffer, or
     * put() throws and the error is only logged.
     */
    public void decode(byte[] buf, int offset, int length) {
        Log.d(TAG, "decode data length: " + length);
        try {
            ByteBuffer[] codecInputBuffers = mDecoder.getInputBuffers();
            ByteBuffer[] codecOutputBuffers = mDecoder.getOutputBuffers();
            // The 100 µs timeouts keep each dequeue from blocking the caller's thread for long.
            long kTimeOutUs = 100;//超时时间（微秒）
            int inputBufIndex = mDecoder.dequeueInputBuffer(kTimeOutUs);
            // A negative index means no input buffer came free in time, and in that case this
            // chunk is not queued at all.
            if (inputBufIndex >= 0) {
                ByteBuffer dstBuf = codecInputBuffers[inputBufIndex];
                ((Buffer) dstBuf).clear();
                dstBuf.put(buf, offset, length);
                // Every chunk is queued with presentation time 0 and no flags, so the AudioTrack
                // simply plays samples in the order they come out.
                mDecoder.queueInputBuffer(inputBufIndex, 0, length, 0, 0);
            }
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            int outputBufferIndex = mDecoder.dequeueOutputBuffer(info, kTimeOutUs);
            if (outputBufferIndex < 0) {
                count++;
            }
            Log.d(TAG, "decode:outputBufferIndex:" + outputBufferIndex + " count：" + count);
            // Drains every output buffer that is ready now; each one must go back through
            // releaseOutputBuffer, or the codec runs out of output buffers.
            while (outputBufferIndex >= 0) {
                ByteBuffer outputBuffer = codecOutputBuffers[outputBufferIndex];
                byte[] outData = new byte[info.size];
                // Copies info.size bytes, starting at the buffer's current position, into an array
                // for AudioTrack.write.
                outputBuffer.get(outData);
                ((Buffer) outputBuffer).clear();
                //播放音频
                if (isVoice) {
                    // In streaming mode this write blocks until the PCM fits into the track's
                    // buffer, which paces decode() to playback speed.
                    int write = mPlayer.write(outData, 0, info.size);
                    Log.d(TAG, "decode: play voice:" + write);
                }
                mDecoder.releaseOutputBuffer(outputBufferIndex, false);
                outputBufferIndex = mDecoder.dequeueOutputBuffer(info, kTimeOutUs);
            }
        } catch (Exception e) {
            // Every error is only logged, including the NullPointerException from a call made
            // after stop() has cleared mDecoder.
            Log.e(TAG, e.toString());
            e.printStackTrace();
        }
    }

    public int getCount() {
        return count;
    }

    /**
     * Releases the player, then stops and releases the decoder; afterwards decode() only logs
     * errors until prepare() runs again.
     */
    public void stop() {
        try {
            if (mPlayer != null) {
                mPlayer.release();
                mPlayer = null;
            }
            if (mDecoder != null) {
                mDecoder.stop();
                mDecoder.release();
            }
            mDecoder = null;
            mPlayer = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends b[offset, offset+lenght) to the file at path and creates the file first if needed.
     * Nothing is written unless external storage is mounted, and errors are only printed.
     */
    public void write(String path, byte[] b, int offset, int lenght) {
        try {
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                File file = new File(path);
                if (!file.exists()) {
                    file.createNewFile();
                }
                try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
                    // Seeking to the current length turns the write into an append rather than an
                    // overwrite from the start.
                    raf.seek(file.length());

                    raf.write(b, offset, lenght);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
