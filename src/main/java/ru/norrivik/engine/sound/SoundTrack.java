/*
 * Decodes a WAV file with wavIO into a static AudioTrack and counts live tracks in a static field
 * shared by all instances. The constructor raises the count, and release lowers it but never below
 * zero. A one-shot track stops at its last frame and, with autoRelease, also releases itself.
 */
package ru.norrivik.engine.sound;

import android.content.res.AssetFileDescriptor;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.io.IOException;

import ru.norrivik.engine.EngineActivity;
import ru.norrivik.engine.fs.ExtractedFilesManager;

public class SoundTrack extends AudioTrack {

	final static int MAX_ACTIVE_SOUNDS = 15;
	static int activeSounds = 0;

	/**
	 * Loads a WAV file into a static track; returns null when too many
	 * tracks are already active.
	 */
	public static AudioTrack createTrack(final String fileName,
			final float volume, final boolean loop, final boolean autoRelease)
			throws IllegalArgumentException, IllegalStateException, IOException {

		// The test is a strict greater-than, so creation still succeeds when the count is 15, and
		// the sixteenth track is the last one allowed.
		if (activeSounds > MAX_ACTIVE_SOUNDS) {
			return null;
		}

		wavIO wav = new wavIO();
		if (!fileName.startsWith("raw")) {
			String fn = ExtractedFilesManager.getInstance().getFile(fileName);
			wav.read(fn);
		} else {
			AssetFileDescriptor fd = EngineActivity.getAssetManager()
					.openFd(fileName);
			wav.read(fd.createInputStream());
			fd.close();
		}

		int sampleRate = (int) wav.mySampleRate;

		int format = wav.myBitsPerSample;

		// 8-bit samples map to 8-bit PCM; any other bit depth is treated as 16-bit.
		switch (format) {
		case 8:
			format = AudioFormat.ENCODING_PCM_8BIT;
			break;
		default:
			format = AudioFormat.ENCODING_PCM_16BIT;
			break;
		}

		int channels = wav.myChannels;
		// One channel is mono; any other channel count is played as stereo.
		switch (channels) {
		case 1:
			channels = AudioFormat.CHANNEL_CONFIGURATION_MONO;
			break;
		default:
			channels = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
			break;
		}

		AudioTrack at = new SoundTrack(AudioManager.STREAM_MUSIC, sampleRate,
				channels, format, wav.myData.length, AudioTrack.MODE_STATIC);

		at.write(wav.myData, 0, wav.myData.length);

		// Frames are bytes divided by bytes per frame: 16-bit stereo uses 4 bytes per frame, so
		// 176400 bytes give 44100 frames.
		final int lastFrame = wav.myData.length
				/ (int) (wav.myChannels * wav.myBitsPerSample / 8l);
		if (loop) {
			// A loop count of -1 repeats frames 0 to lastFrame without end.
			at.setLoopPoints(0, lastFrame, -1);
		} else {
			// The marker is the last frame, so the whole clip plays before the track stops.
			at.setNotificationMarkerPosition(lastFrame);
			at.setPlaybackPositionUpdateListener(new OnPlaybackPositionUpdateListener() {

				@Override
				public void onMarkerReached(final AudioTrack track) {
					track.stop();

					// Without autoRelease, the stopped track stays counted until its owner calls
					// release, as SoundChannel.free does.
					if (autoRelease) {
						track.release();
					}
				}

				@Override
				public void onPeriodicNotification(final AudioTrack track) {
				}
			});
		}

		at.setStereoVolume(volume, volume);
		return at;
	}

	private SoundTrack(final int streamType, final int sampleRateInHz,
			final int channelConfig, final int audioFormat,
			final int bufferSizeInBytes, final int mode)
			throws IllegalArgumentException {
		super(streamType, sampleRateInHz, channelConfig, audioFormat,
				bufferSizeInBytes, mode);

		activeSounds++;
	}

	@Override
	public void release() {
		if (activeSounds > 0) {
			activeSounds--;
		}
		super.release();
	}
}
