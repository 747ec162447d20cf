/*
 * Plays the pack sounds through SoundManager as the native game does, and watches each AudioTrack
 * through a data listener that records the track and the bytes written. setUp writes the packs and
 * registers the listener. The tests cover one-shot sounds and SoundChannel on static tracks, the
 * cap on active tracks, pause, resume and volume for each kind of channel, and wavIO's parsing.
 * MarkerShadow keeps the marker the sound code sets, so it can be read back.
 */
package ru.norrivik.engine.sound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.media.AudioFormat;
import android.media.AudioTrack;

import com.welberex.FarmFrenzy3.Packs;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;

import ru.norrivik.engine.fs.FileSystem;

/** J16 and the music channels of J17: SoundManager as the native game calls it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w854dp-h480dp", shadows = SoundManagerTest.MarkerShadow.class)
public class SoundManagerTest
{
	/** Keeps the notification marker that the emulated track drops. */
	@Implements(AudioTrack.class)
	public static class MarkerShadow extends ShadowAudioTrack
	{
		/**
		 * The last marker position set, in frames; 0 until it is set.
		 */
		private int marker;

		@Implementation
		protected int native_set_marker_pos(int frames)
		{
			marker = frames;
			return AudioTrack.SUCCESS;
		}

		@Implementation
		protected int native_get_marker_pos()
		{
			return marker;
		}
	}

	private final List<AudioTrack> tracks = new ArrayList<>();
	private final List<Integer> written = new ArrayList<>();

	@Before
	public void setUp() throws Exception
	{
		Packs.start();
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
			tracks.add(track);
			written.add(data.length);
		});
	}

	@After
	public void tearDown()
	{
		// Iterates a copy because freeChannel takes the channel out of m_channels, which would
		// break a loop over the list itself.
		for (Channel channel : new ArrayList<>(SoundManager.getInstance().m_channels))
			SoundManager.freeChannel(channel);
	}

	@Test
	public void soundsFromAPackPlayOnStaticTracks()
	{
		SoundManager.playSoundImmediately("sounds/click.wav", 0.5f);
		// The sound is first extracted to the tmp folder under its path in the pack.
		assertTrue(new File(FileSystem.getTmpFolder(), "sounds/click.wav").isFile());
		AudioTrack click = tracks.get(0);
		assertEquals(22050, click.getSampleRate());
		assertEquals(2, click.getChannelCount());
		assertEquals(AudioFormat.ENCODING_PCM_16BIT, click.getAudioFormat());
		// A static track gets the whole clip in one write of CLIP bytes.
		assertEquals(List.of(Packs.CLIP), written);
		assertEquals(AudioTrack.PLAYSTATE_PLAYING, click.getPlayState());
		// The marker is in frames: 4400 bytes at 16-bit stereo, 4 bytes a frame, gives 1100.
		assertEquals("the end marker at the clip's last frame", Packs.CLIP / 4, click.getNotificationMarkerPosition());

		Channel beep = SoundManager.createChannel("sounds/beep.wav", 1, 0.7f, true);
		AudioTrack track = tracks.get(1);
		assertTrue(beep instanceof SoundChannel && beep.isValid());
		assertEquals(11025, track.getSampleRate());
		assertEquals(1, track.getChannelCount());
		// 8-bit mono data gives ENCODING_PCM_8BIT and one channel.
		assertEquals(AudioFormat.ENCODING_PCM_8BIT, track.getAudioFormat());
		beep.play();
		assertTrue(beep.isPlaying());
		beep.pause();
		assertFalse(beep.isPlaying());
		SoundManager.freeChannel(beep);
		// Freeing releases the track, which then reports STATE_UNINITIALIZED, and removes the
		// channel from m_channels.
		assertEquals(AudioTrack.STATE_UNINITIALIZED, track.getState());
		assertFalse(SoundManager.getInstance().m_channels.contains(beep));

		// A file that is not a WAVE still returns a channel object, an invalid one rather than
		// null.
		assertFalse("not a WAVE", SoundManager.createChannel("sounds/bad.wav", 1, 1f, false).isValid());
	}

	@Test
	public void noTrackBeyondTheCapUntilOneIsReleased()
	{
		List<Channel> channels = new ArrayList<>();
		Channel last;
		// Creates click channels until one comes back invalid, with 20 as the bound on the loop.
		do {
			last = SoundManager.createChannel("sounds/click.wav", 1, 1f, false);
			channels.add(last);
		} while (last.isValid() && channels.size() < 20);

		// The seventeenth is refused with 16 active. Freeing one makes room for a new channel.
		assertFalse(last.isValid());
		assertEquals(16, SoundTrack.activeSounds);
		SoundManager.freeChannel(channels.get(0));
		assertTrue(SoundManager.createChannel("sounds/click.wav", 1, 1f, false).isValid());
	}

	@Test
	public void volumesAndSystemPauseReachOnlyTheirChannels()
	{
		Channel sound = SoundManager.createChannel("sounds/click.wav", 1, 1f, true);
		Channel idle = SoundManager.createChannel("sounds/beep.wav", 1, 1f, false);
		// The ogg with 0 gives a MusicChannel. Of the two wavs, one is played and the other never
		// is.
		Channel music = SoundManager.createChannel("music/theme.ogg", 0, 1f, true);
		assertTrue(music instanceof MusicChannel && music.isValid());
		sound.play();
		music.play();

		// pauseAll stops both playing channels; resumeAll restarts only those that were playing,
		// so the idle channel stays still.
		SoundManager.getInstance().pauseAll();
		assertFalse(sound.isPlaying() || music.isPlaying());
		SoundManager.getInstance().resumeAll();
		assertTrue(sound.isPlaying() && music.isPlaying());
		assertFalse("a channel the game never played stays still", idle.isPlaying());

		// Each volume reaches only its own kind of channel: sound volume the SoundChannel, music
		// volume the MusicChannel.
		SoundManager.setSoundVolume(0.2f);
		SoundManager.setMusicVolume(0.3f);
		assertEquals(0.2f, sound.getVolume(), 0f);
		assertEquals(0.3f, music.getVolume(), 0f);
		SoundManager.freeChannel(music);
		assertFalse(music.isValid());
	}

	@Test
	public void wavIORefusesANonWaveAndSkipsOtherChunks() throws IOException
	{
		wavIO wav = new wavIO();
		// The test wave has a LIST chunk before the data. Reading must skip it and still find CLIP
		// data bytes.
		wav.read(new ByteArrayInputStream(Packs.wav(11025, 1, 8, true)));
		assertEquals(11025, wav.mySampleRate);
		assertEquals(1, wav.myChannels);
		assertEquals(8, wav.myBitsPerSample);
		assertEquals(Packs.CLIP, wav.myData.length);

		// Two inputs that must throw IOException: text with no RIFF header, and a RIFF/WAVE with a
		// data chunk but no fmt chunk.
		for (String broken : new String[] { "not a wave", "RIFF\0\0\0\0WAVEdata\0\0\0\0" }) {
			try {
				new wavIO().read(new ByteArrayInputStream(broken.getBytes()));
				// Reached only when read did not throw. assertNull on the non-null input then
				// fails with a message naming it.
				assertNull("read " + broken, broken);
			} catch (IOException expected) {
			}
		}
	}
}
