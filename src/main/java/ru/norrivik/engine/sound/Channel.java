package ru.norrivik.engine.sound;

/**
 * Klass, describing sound/music channel.
 */
@Deprecated
public class Channel {

	/**
	 * Describes type of voice
	 */
	public enum eVoiceGroup {

		MUSICS, SOUNDS
	}

	protected String mFileName;

	private eVoiceGroup mVoiceType;

	private float mVolume;
	/**
	 * Marks a channel paused by systemPause() rather than by the game, so that systemPlay()
	 * restarts only channels it stopped itself.
	 */
	private boolean systemPause;

	boolean isSystemPause() {
		return systemPause;
	}

	/**
	 * Restarts only a channel that systemPause() stopped; a channel the game paused itself stays
	 * paused.
	 */
	void systemPlay() {
		if (isSystemPause()) {
			play();
			systemPause = false;
		}
	}

	/**
	 * Pauses only a channel that is currently playing and remembers that pause for systemPlay().
	 */
	void systemPause() {
		if (isPlaying()) {
			pause();
			systemPause = true;
		}
	}

	private final boolean mLoop;

	public Channel(String fileName, eVoiceGroup group, float volume,
			boolean loop) {
		super();
		mFileName = fileName;
		setVoiceType(group);
		mVolume = volume;
		mLoop = loop;
	}

	/**
	 * Shall be called when we don't need this channel anymore.
	 */
	public void free() {
	}

	/**
	 * 
	 * @return type of voice of this channel
	 */
	public eVoiceGroup getVoiceType() {
		return mVoiceType;
	}

	/**
	 * 
	 * @return volume of this channel
	 */
	public float getVolume() {
		return mVolume;
	}

	/**
	 * @return true if channel support looping
	 */
	public boolean isLoop() {
		return mLoop;
	}

	/**
	 * 
	 * @return true if channel is in playing state
	 */
	public boolean isPlaying() {
		// The base channel never reports playing, so systemPause() does nothing for it.
		return false;
	}

	/**
	 * 
	 * @return true if channel is valid
	 */
	public boolean isValid() {
		return false;
	}

	/**
	 * Pause musics playing
	 */
	public void pause() {
	}

	/**
	 * Starts music playing
	 */
	public void play() {
	}

	/**
	 * Sets actual playing position in msec
	 * 
	 * @param pos
	 */
	public void setPosition(int pos) {
	}

	/**
	 * Sets voice type of this channel
	 * 
	 * @param voiceType
	 */
	public void setVoiceType(eVoiceGroup voiceType) {
		mVoiceType = voiceType;
	}

	/**
	 * Sets volume for this channel
	 * 
	 * @param volume
	 */
	public void setVolume(float volume) {
		this.mVolume = volume;
	}

}
