/*
 * Plays one AudioBuffer through an AudioSource on Robolectric's AudioTrack. A data listener counts
 * the bytes written and keeps the track they went to. The buffer is made with constructEmpty and
 * then fill, and a fill whose size differs is refused. The source plays once so the whole buffer
 * is checked, then loops until three buffers' worth are written, is paused, and is finally
 * detached while playing.
 */
package ru.norrivik.engine.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.AudioFormat;
import android.media.AudioTrack;

import com.welberex.FarmFrenzy3.Game;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;

/** J18: streamed audio, an AudioBuffer played by an AudioSource over a streaming AudioTrack. */
@RunWith(RobolectricTestRunner.class)
public class AudioSourceTest
{
	/**
	 * The audio data listener adds to these while the test polls them, so they are atomic.
	 */
	private final AtomicInteger written = new AtomicInteger();
	private final AtomicReference<AudioTrack> track = new AtomicReference<>();

	/**
	 * Polls isPlaying every 20 ms for at most 100 tries, about two seconds, then asserts. A source
	 * that never reaches the state fails here instead of hanging.
	 */
	private static void await(AudioSource source, boolean playing)
	{
		for (int i = 0; i < 100 && source.isPlaying() != playing; i++)
			Game.sleep(20);
		assertEquals(playing, source.isPlaying());
	}

	@Test
	public void aBufferPlaysOnceOrLooped()
	{
		ShadowAudioTrack.addAudioDataListener((t, data, format) -> {
			track.set(t);
			written.addAndGet(data.length);
		});
		// One and a half times the streaming track's buffer, so the last write is a short one.
		int size = AudioTrack.getMinBufferSize(22050, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT) * 3 / 2;
		AudioBuffer buffer = new AudioBuffer();
		buffer.constructEmpty(22050, 16, 1, size);
		// A fill must match the size given to constructEmpty exactly; two bytes short is refused.
		assertFalse("a fill of another size is refused", buffer.fill(new byte[size - 2], size - 2));
		assertTrue(buffer.fill(new byte[size], size));

		AudioSource source = new AudioSource();
		source.setGain(0.5f);
		assertEquals("a gain set before play is kept", 0.5f, source.getGain(), 0f);
		source.attach(buffer);
		source.play();
		// Without looping, the source stops by itself after the buffer is written once, and
		// exactly size bytes reach the track.
		await(source, false);
		assertEquals("the whole buffer, once", size, written.get());
		assertEquals(22050, track.get().getSampleRate());
		assertEquals(AudioFormat.ENCODING_PCM_16BIT, track.get().getAudioFormat());

		source.setLooped(true);
		source.play();
		// Looping shows in the count: at least three buffers' worth must be written, waited for in
		// 20 ms steps for up to 100 steps.
		for (int i = 0; i < 100 && written.get() < 3 * size; i++)
			Game.sleep(20);
		assertTrue(source.isPlaying());
		assertTrue("looped", written.get() >= 3 * size);
		source.pause();
		await(source, false);
		assertTrue(source.isPaused());

		source.play();
		// Detaching while playing must stop the source and leave it unattached.
		source.detach();
		await(source, false);
		assertFalse(source.isAttached());
	}
}
