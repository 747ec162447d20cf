/*
 * Writes the 800x480 packs through Packs.start and records each MediaPlayer that Robolectric
 * creates. It then calls Music's static methods as the native game does and reads each player's
 * state. Each playMusic call here makes a new player. The second call ends the first player, and a
 * track found in no pack still makes a player, which is in END right away.
 */
package ru.norrivik.engine.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import com.welberex.FarmFrenzy3.Packs;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;

/** J17: Music as the native game calls it, on a music file inside a pack. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w854dp-h480dp")
public class MusicTest
{
	@Test
	public void playPauseVolumeAndStop() throws Exception
	{
		Packs.start();
		List<MediaPlayer> players = new ArrayList<>();
		// The listener is set after Packs.start, so players.get(0) is the first player made by
		// playMusic.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

		// A volume set before any music plays is applied to the first player: 0.8 on the left
		// channel.
		Music.setMusicVolume(0.8f);
		Music.playMusic("music/theme.ogg");
		ShadowMediaPlayer first = shadowOf(players.get(0));
		assertEquals(State.STARTED, first.getState());
		assertTrue(players.get(0).isLooping());
		assertEquals(0.8f, first.getLeftVolume(), 0f);

		Music.playMusic("music/theme.ogg");
		assertEquals("the new music replaces the playing one", State.END, first.getState());
		ShadowMediaPlayer second = shadowOf(players.get(1));
		Music.pauseMusic(true);
		assertEquals(State.PAUSED, second.getState());
		Music.pauseMusic(false);
		assertEquals(State.STARTED, second.getState());
		// A volume change reaches the player already playing. The right volume is checked here and
		// the left volume above, so both are covered.
		Music.setMusicVolume(0.3f);
		assertEquals(0.3f, second.getRightVolume(), 0f);
		Music.stopMusic();
		assertEquals(State.END, second.getState());

		Music.playMusic("music/none.ogg");
		assertEquals("a track in no pack plays nothing", State.END, shadowOf(players.get(2)).getState());
	}
}
