/*
 * Plays one music file through a MediaPlayer and registers itself with the SoundManager singleton,
 * so global pause, resume and music volume reach it. The constructor builds and prepares the
 * player with createPlayer, which also installs an error listener that rebuilds the player from
 * the same arguments. The channel is registered only when that first build succeeds. After that,
 * control calls go straight to the current player, and free stops and releases it, clears the
 * field and unregisters the channel.
 */
package ru.norrivik.engine.sound;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;

import ru.norrivik.engine.EngineActivity;
import ru.norrivik.engine.fs.ExtractedFilesManager;

/**
 * Channel representing MediaPlayer
 */
@Deprecated
public class MusicChannel extends Channel {

	/**
	 * Current player: the error listener replaces it after a failure, and free or a failed build
	 * leaves it null, which makes isValid return false.
	 */
	private MediaPlayer mp = null;

	public MusicChannel(final String fileName, final float volume,
			final boolean loop) {
		super(fileName, eVoiceGroup.MUSICS, volume, loop);
		Log.d("java", "new MusicChannel " + fileName + " v=" + volume);
		try {
			// If createPlayer throws, the exception is only logged, so mp stays null and the
			// registration below is skipped.
			mp = createPlayer(fileName, volume, loop);
			SoundManager.getInstance().registerChannel(this);
		} catch (Exception e) {
			Log.e("java", e.toString());
			e.printStackTrace();
		}
	}

	public MediaPlayer createPlayer(final String fileName, final float volume,
			final boolean loop) throws IllegalArgumentException,
			IllegalStateException, IOException {
		MediaPlayer mp = new MediaPlayer();

		// Names starting with "raw" are opened as assets using their offset and length; any other
		// name is resolved to a file path through ExtractedFilesManager.
		if (!fileName.startsWith("raw")) {
			String fn = ExtractedFilesManager.getInstance().getFile(fileName);
			FileInputStream fileInputStream = new FileInputStream(fn);
			mp.setDataSource(fileInputStream.getFD());
			// The stream is closed as soon as setDataSource has returned.
			fileInputStream.close();
		} else {
			AssetFileDescriptor afd = EngineActivity.getAssetManager()
					.openFd(fileName);
			mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
					afd.getLength());
			afd.close();
		}

		mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(final MediaPlayer mp, final int what,
					final int extra) {
				try {
					Log.e("java", "error playing music " + mFileName + "  "
							+ what + "  " + extra);

					// After a player error, the failed player is released and a new one with the
					// same file, volume and loop flag replaces the field and starts. Returning false
					// lets MediaPlayer also call its completion listener.
					mp.release();
					MusicChannel.this.mp = createPlayer(fileName, volume, loop);
					MusicChannel.this.mp.start();

				} catch (Exception e) {
					Log.e("java", e.toString());
					e.printStackTrace();
				}
				return false;
			}
		});

		mp.setLooping(loop);
		mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mp.setVolume(volume, volume);
		// prepare blocks until the player is ready, so the returned player can be started at once.
		mp.prepare();
		return mp;
	}

	@Override
	public void free() {
		super.free();
		if (mp != null) {
			mp.stop();
			mp.release();
			mp = null;
		}
		// The channel is unregistered even when the player was already null.
		SoundManager.getInstance().unregisterChannel(this);
	}

	@Override
	public boolean isPlaying() {
		return mp.isPlaying();
	}

	@Override
	public boolean isValid() {
		return mp != null;
	}

	@Override
	public void pause() {
		super.pause();
		mp.pause();
	}

	@Override
	public void play() {
		super.play();
		mp.start();
	}

	@Override
	public void setPosition(final int pos) {
		super.setPosition(pos);
		mp.seekTo(pos);
	}

	@Override
	public void setVolume(final float volume) {
		super.setVolume(volume);
		mp.setVolume(volume, volume);
	}
}
