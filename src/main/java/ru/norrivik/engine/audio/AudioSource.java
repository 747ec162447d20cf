/*
 * Plays an attached AudioBuffer through a streaming AudioTrack on a worker thread. attach stores
 * the buffer and sets the chunk size, and play starts a worker that writes the clip chunk by
 * chunk. pause, stop and detach only change flags or the buffer under the lock. The worker rereads
 * those on every pass, leaves its loop, and then stops and releases its track. Calling play again
 * first waits for any previous worker to finish.
 */
package ru.norrivik.engine.audio;

import android.media.AudioManager;
import android.media.AudioTrack;

public class AudioSource {
    
    /**
     * A value of 1 makes each written chunk equal to the platform's minimum buffer size.
     */
    private static final int MIN_BUFFER_MULTIPLIER = 1;
    
    /**
     * Guards playing, pause, looped and audioBuffer, which the worker copies at the start of each
     * pass.
     */
    private Object lock = new Object();
    
    private Thread playingThread = null; 

    private AudioBuffer audioBuffer;
    private AudioTrack track;
    private int bufferSizeInBytes;
    private boolean looped;
    private boolean playing;
    private boolean pause;
    /**
     * Byte offset of the next chunk. It is kept across a pause, so play resumes from here.
     */
    private int position;
    private float gain = 1.0f;
    
    private void startPlay() {

        if (!isAttached()) {
            playing = false;
            pause = false;
            return;
        }
        
        // Clearing playing makes the old worker leave its loop on its next pass. join then waits
        // until it has released its track, so two workers never write at once.
        Thread previous = playingThread;
        if (previous != null) {
            try {
                synchronized (lock) {
                    playing = false;
                }
                previous.join();
            } catch (InterruptedException e) {}
        }

        playing = true;
        // a paused source goes on from where it stopped
        if (!pause)
            position = 0;
        pause = false;
                
        track = new AudioTrack(
                AudioManager.STREAM_MUSIC,
                audioBuffer.getSampleRate(),
                audioBuffer.getChannelConfig(),
                audioBuffer.getAudioFormat(),
                bufferSizeInBytes,
                AudioTrack.MODE_STREAM);
        
        if (track != null) {
            track.setStereoVolume(gain, gain);
            playingThread = new Thread() {
                @Override
                public void run() {

                    boolean lplaying, lpause, llooped;
                    AudioBuffer lbuffer;

                    track.play();
                    
                    while (true) {
                        
                        // The flags are copied under the lock, so the blocking track.write below
                        // runs without holding it.
                        synchronized (lock) {
                            lplaying = playing;
                            lpause = pause;
                            llooped = looped;
                            lbuffer = audioBuffer;
                        }
                        
                        if (!lplaying || lpause || lbuffer == null) {
                            break;
                        }
                        
                        // position grows by a whole chunk each pass. For example, with size 10000
                        // and chunk 4096, the writes start at 0, 4096 and 8192 (the last trimmed
                        // to 1808 bytes). position then becomes 12288, which is past 10000, so
                        // playback ends or restarts at 0 if looped.
                        if (position > lbuffer.getSize()) {
                            if (!llooped)
                                break;
                            
                            position = 0;
                        }
                        
                        track.write(lbuffer.getBuffer(), position, Math.min(bufferSizeInBytes, lbuffer.getSize() - position));
                        position += bufferSizeInBytes;
                    }
                    
                    synchronized (lock) {
                        playing = false;
                    }

                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {}
                    
                    track.stop();
                    track.release();
                    track = null;
                    
                    // Cleared so the next startPlay finds no worker to join.
                    playingThread = null;
                }
            };
            
            playingThread.start();
        }
    }

    public void attach(AudioBuffer buffer) {
        synchronized (lock) {
            audioBuffer = buffer;
            // The chunk size depends on the buffer's format, so it is recomputed on every attach,
            // and playback restarts from the beginning.
            bufferSizeInBytes = AudioTrack.getMinBufferSize(
                    audioBuffer.getSampleRate(),
                    audioBuffer.getChannelConfig(),
                    audioBuffer.getAudioFormat()) * MIN_BUFFER_MULTIPLIER;
            position = 0;
        }
    }

    public void detach() {
        // Stops first, so a running worker sees playing false and leaves its loop.
        stop();
        synchronized (lock) {
            audioBuffer = null;
        }
    }

    public void play() {
        startPlay();
    }

    public void pause() {
        // The worker exits, but position and the pause flag stay, so the next play continues from
        // the same offset.
        synchronized (lock) {
            pause = true;
        }
    }

    public void stop() {
        synchronized (lock) {
            playing = false;
            pause = false;
        }
    }

    public void setLooped(boolean looped) {
        synchronized (lock) {
            this.looped = looped;
        }
    }

    public boolean isLooped() {
        return looped;
    }

    public void setGain(float gain) {
        // Applied at once to a live track and stored so the next track created in startPlay starts
        // at the same volume.
        if (track != null) {
            track.setStereoVolume(gain, gain);
        }
        this.gain = gain;
    }

    public float getGain() {
        return gain;
    }
    
    public void setPitch(float pitch) {
        // pitch is not supported
    }

    public float getPitch() {
        // Always 0, since pitch isn't applied.
        return 0f;
    }

    public boolean isPlaying() {
        // Read without the lock; it becomes false once the worker leaves its loop or stop is
        // called.
        return playing;
    }

    public boolean isPaused() {
        return pause;
    }
    
    public boolean isAttached() {
        return audioBuffer != null;
    }
}
