/*
 * Holds one PCM clip as a byte array along with its format, and maps that format onto AudioFormat
 * constants for AudioTrack. constructEmpty must run first to allocate the array, and fill then
 * copies exactly that many bytes into it.
 */
package ru.norrivik.engine.audio;

import android.media.AudioFormat;

public class AudioBuffer {

    private int frequency;
    private int bitrate;
    private int channels;
    private byte buffer[];
    private int size;
    
    /**
     * Always returns true, and any earlier contents are replaced by a zeroed array of the new
     * size.
     */
    public boolean constructEmpty(int frequency, int bitrate, int channels, int size) {
        this.frequency = frequency;
        this.bitrate = bitrate;
        this.channels = channels;
        this.size = size;
        this.buffer = new byte[size];
        
        return true;
    }
    
    public boolean fill(byte data[], int size) {
        
        // Accepts data only when its length matches the size given to constructEmpty, and
        // otherwise returns false without copying.
        if (size != this.size)
            return false;
        
        System.arraycopy(data, 0, buffer, 0, size);
        return true;
    }
    
    public byte[] getBuffer() {
        return buffer;
    }
    
    public int getBitrate() {
        return bitrate;
    }
    
    public int getFrequency() {
        return frequency;
    }
    
    public int getChannels() {
        return channels;
    }
    
    public int getSize() {
        return size;
    }
    
    public int getAudioFormat() {
        // Any bitrate other than 8 is treated as 16-bit PCM.
        return getBitrate() == 8 ? AudioFormat.ENCODING_PCM_8BIT : AudioFormat.ENCODING_PCM_16BIT;
    }
    
    public int getChannelConfig() {
        // Any channel count other than 1 is reported as stereo.
        return getChannels() == 1 ?
            AudioFormat.CHANNEL_CONFIGURATION_MONO :
            AudioFormat.CHANNEL_CONFIGURATION_STEREO;
    }
    
    public int getSampleRate() {
        return getFrequency();
    }
    
    public int getSampleSize() {
        // Bytes per frame. For example, 16-bit stereo gives 16/8*2 = 4.
        return getBitrate() / 8 * getChannels();
    }
}
