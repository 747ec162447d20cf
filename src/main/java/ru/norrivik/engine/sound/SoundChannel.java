/*
 * Plays one short sound through a static AudioTrack built by SoundTrack.createTrack, and registers
 * itself with the SoundManager singleton for global pause, resume and sound volume. Every track
 * call is guarded by a null check. free stops, flushes and releases the track, which lowers
 * SoundTrack's active count, and then unregisters the channel.
 */
package ru.norrivik.engine.sound;

import android.media.AudioTrack;
import android.util.Log;

/**
 * Channel representing single sound playing
 */
@Deprecated
public class SoundChannel extends Channel {

	private AudioTrack audioTrack;

	public SoundChannel(final String fileName, final float volume,
			final boolean loop) {
		super(fileName, Channel.eVoiceGroup.SOUNDS, volume, loop);
		Log.d("java", "new SoundChannel(" + fileName + ",  " + volume + ",  "
				+ loop);
		try {
			// When too many tracks are active, createTrack returns null. The channel still
			// registers, but every track call below is skipped and isValid() is false.
			audioTrack = SoundTrack.createTrack(fileName, volume, loop, false);
			SoundManager.getInstance().registerChannel(this);
		} catch (Exception e) {
			Log.e("java", e.toString());
			e.printStackTrace();
		}
	}

	@Override
	public void free() {
		Log.d("java", "SoundChannel.free(" + mFileName + ")");
		super.free();
		if (audioTrack != null) {
			audioTrack.stop();
			audioTrack.flush();
			audioTrack.release();
			audioTrack = null;
		}
		SoundManager.getInstance().unregisterChannel(this);
	}

	@Override
	public void pause() {
		Log.d("java", "SoundChannel.pause(" + mFileName + ")");
		super.pause();
		if (audioTrack != null) {
			audioTrack.pause();
		}
	}

	@Override
	public boolean isPlaying() {
		return audioTrack != null
				&& audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING;
	}

	@Override
	public boolean isValid() {
		return audioTrack != null;
	}

	@Override
	public void play() {
		Log.d("java", "SoundChannel.play(" + mFileName + ")");
		super.play();
		if (audioTrack != null) {
			// reloadStaticData moves the play head back to the start of the static buffer, so a
			// sound that has already finished plays again from the beginning.
			audioTrack.reloadStaticData();
			audioTrack.play();
		}
	}

	@Override
	public void setPosition(final int pos) {
		// The position is not applied to the track; only the empty base method runs.
		super.setPosition(pos);
	}

	@Override
	public void setVolume(final float volume) {
		Log.d("java", "SoundChannel.setVolume(" + mFileName + ", " + volume
				+ ")");
		super.setVolume(volume);
		if (audioTrack != null) {
			// The same volume is used for the left and right channels.
			audioTrack.setStereoVolume(volume, volume);
		}
	}
}
