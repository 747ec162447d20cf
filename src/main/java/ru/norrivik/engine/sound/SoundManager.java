package ru.norrivik.engine.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import java.util.ArrayList;

import ru.norrivik.engine.fs.FileSystem;

/**
 * Manager that provides unified access to music and sounds pplaying
 */
@Deprecated
public class SoundManager {

	/**
	 * The instance is created eagerly, but getAudioManager() returns null until initSounds() has
	 * run.
	 */
	private static SoundManager mInstance = new SoundManager();

	/**
	 * Tries to create Channel
	 * 
	 * @param fileName
	 * @param group
	 * @param volume
	 * @param loop
	 * @return channel
	 */
	public static Channel createChannel(final String fileName,
			final int group, final float volume, final boolean loop) {
		// The name is appended to the data folder with no separator, so it must already be
		// relative to that folder.
		String path = FileSystem.getDataFolder() + fileName;
		Log.d("java", "createChannel " + path + " group=" + group);

		try {
			Channel c;
			// Group 1 selects a sound channel; every other value, including 0, creates a music
			// channel.
			switch (group) {
			case 1:
				c = new SoundChannel(path, volume, loop);
				break;
			default:
				c = new MusicChannel(path, volume, loop);
				break;
			}

			Log.d("java", "createChannel " + path + " group=" + group
					+ "created");
			return c;
		} catch (Exception e) {

			// Any exception from channel creation is logged and the caller gets null.
			Log.e("java", e.toString());
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Tries to free a channel
	 * 
	 * @param c
	 */
	public static void freeChannel(final Channel c) {

		// A null channel is ignored, so a null result from createChannel can be passed here.
		if (c != null) {
			c.free();
		}
	}

	/**
	 * 
	 * @return instance of audiomanager
	 */
	public static AudioManager getAudioManager() {
		return getInstance().mAudioManager;
	}

	/**
	 * Returns singleton
	 * 
	 * @return the single SoundManager instance
	 */
	public static SoundManager getInstance() {

		return mInstance;
	}

	/**
	 * Just play specified sound immidiately
	 * 
	 * @param soundFileName
	 * @param volume
	 */
	public static void playSoundImmediately(final String soundFileName,
			final float volume) {

		String fileName = FileSystem.getDataFolder() + soundFileName;
		Log.d("java", "playSoundImmediately " + fileName);
		try {
			// The track is built with autoRelease set, so its end-marker listener releases it and
			// no reference is kept. A null track, returned when too many are active, means the
			// sound is skipped.
			AudioTrack at = SoundTrack.createTrack(fileName, volume, false,
					true);
			if (at != null) {
				at.play();
			}
		} catch (Exception e) {
			Log.e("java", e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Sets music volume globaly
	 * 
	 * @param volume
	 */
	public static void setMusicVolume(final float volume) {
		getInstance().setMusicVolumeInternal(volume);
	}

	/**
	 * Sets sound volume globaly
	 * 
	 * @param volume
	 */
	public static void setSoundVolume(final float volume) {
		getInstance().setSoundVolumeInternal(volume);
	}

	private AudioManager mAudioManager;
	private Context mContext;
	/**
	 * Channels add themselves when they are constructed and remove themselves in free(). Only
	 * listed channels receive global pause, resume and volume changes.
	 */
	ArrayList<Channel> m_channels = new ArrayList<Channel>();

	private SoundManager() {
	}

	/**
	 * Inits with context
	 * 
	 * @param theContext
	 * 
	 */
	public void initSounds(final Context theContext) {
		// A later context replaces mContext, but the AudioManager fetched from the first context
		// is kept.
		if (mContext != theContext) {
			mContext = theContext;
		}

		if (mAudioManager == null) {
			mAudioManager = (AudioManager) mContext
					.getSystemService(Context.AUDIO_SERVICE);
		}

	}

	/**
	 * Pauses all playing channels
	 */
	public void pauseAll() {
		for (int i = m_channels.size() - 1; i >= 0; i--) {
			Channel c = m_channels.get(i);
			c.systemPause();
		}
	}

	/**
	 * Shall be called when channel registers
	 * 
	 * @param channel
	 */
	public void registerChannel(final Channel channel) {
		// The contains check keeps each channel in the list once, so each global operation reaches
		// a channel at most once.
		if (!m_channels.contains(channel)) {
			m_channels.add(channel);
		}
	}

	/**
	 * Ressumes playing of all paused channels
	 */
	public void resumeAll() {
		for (int i = m_channels.size() - 1; i >= 0; i--) {
			Channel c = m_channels.get(i);
			c.systemPlay();
		}
	}

	/**
	 * Shall be called when channel unregisters
	 * 
	 * @param channel
	 */
	public void unregisterChannel(final Channel channel) {
		m_channels.remove(channel);
	}

	/**
	 * Sets music volume globaly
	 * 
	 * @param volume
	 */
	protected void setMusicVolumeInternal(final float volume) {
		for (int i = m_channels.size() - 1; i >= 0; i--) {
			Channel c = m_channels.get(i);
			// The group is chosen by concrete class, not by the voice type field, so
			// setVoiceType() does not change which global volume a channel follows.
			if (c instanceof MusicChannel) {
				c.setVolume(volume);
			}
		}
	}

	/**
	 * Sets sound volume globaly
	 * 
	 * @param volume
	 */
	protected void setSoundVolumeInternal(final float volume) {
		for (int i = m_channels.size() - 1; i >= 0; i--) {
			Channel c = m_channels.get(i);
			if (c instanceof SoundChannel) {
				c.setVolume(volume);
			}
		}
	}
}
