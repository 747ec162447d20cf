/*
 * Plays background music through one static MediaPlayer at a time. playMusic stops and releases
 * the current player, then builds, prepares and starts a looping player at the stored volume.
 * Names beginning with "raw" are read from the app assets, and other names are resolved to an
 * extracted file via ExtractedFilesManager. If a playback error occurs, the error listener
 * releases the failed player, rebuilds it with the same settings and starts it again.
 */
package ru.norrivik.engine.audio;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import ru.norrivik.engine.EngineActivity;
import ru.norrivik.engine.fs.ExtractedFilesManager;

public class Music 
{
	private static MediaPlayer player;
	private static float volume;

	public static void initialize()
	{
		// This player is never prepared, and the first playMusic stops and releases it through
		// stopMusic before replacing it.
		player = new MediaPlayer();
        volume = 1.0f;
	}

	public static void uninitialize()
	{
		stopMusic();
	}

	private static MediaPlayer createPlayer(final String fileName, final float volume, final boolean loop) 
		throws IllegalArgumentException, IllegalStateException, IOException
	{
		MediaPlayer mp = new MediaPlayer();

		// Non-asset names must resolve to a file that is already extracted or can be extracted;
		// otherwise the new player is released and FileNotFoundException is thrown.
		if (!fileName.startsWith("raw"))
		{
            String fn = ExtractedFilesManager.getInstance().getFile(fileName);
            if (fn == null) {
                mp.release();
                throw new FileNotFoundException(fileName);
            }
            FileInputStream fileInputStream = new FileInputStream(fn);
            // The stream can be closed once setDataSource has taken the descriptor.
            mp.setDataSource(fileInputStream.getFD());
            fileInputStream.close();
		}
		else
		{
		    AssetFileDescriptor afd = EngineActivity.getAssetManager().openFd(fileName);
			// Offset and length are passed because an asset's descriptor can point into a larger
			// file.
			mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			afd.close();
		}

        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Replaces the static player with a fresh one built from the same file, volume and
                // loop flag. Errors during the rebuild are only logged.
                try {
                    Log.e("java", "error playing music "+fileName+"  "+what+"  "+extra);
                    mp.release();
                    player = createPlayer(fileName, volume, loop);
                    player.start();
                }
                catch (Exception e)
                {
                    Log.e("java", e.toString());
                    e.printStackTrace();
                }
                return false;
            }
        });
        
        mp.setLooping(loop);
        mp.setAudioStreamType(android.media.AudioManager.STREAM_MUSIC);
        mp.setVolume(volume, volume);
        // Prepares synchronously, so the player can start as soon as this method returns.
        mp.prepare();
        
		return mp;
	}

	public static void playMusic(String resource)
	{
		try
		{
		    // The old player is released before the new one is built, so if building fails, player
		    // stays null and nothing plays.
		    stopMusic();
		    player = createPlayer(resource, volume, true);
		    player.start();
		}
		catch (IllegalArgumentException | IllegalStateException | IOException e)
		{
		    Log.e("java", "error playing music " + resource, e);
		}
	}


	public static void stopMusic()
	{
		if (player != null)
		{
			player.stop();
			player.release();
			player = null;
		}  
	}

	public static void pauseMusic(boolean p)
	{
		if (player != null)
		{
			// true pauses the player, and false resumes it via start.
			if (p)
				player.pause();
			else
				player.start();
		}
	}

	public static void setMusicVolume(float v)
	{
		// Stored even when nothing is playing, so the next createPlayer uses it.
		volume = v;
		if (player != null)
			player.setVolume(volume, volume);
	}

	public static float getMusicVolume()
	{
		return volume;
	}
}
