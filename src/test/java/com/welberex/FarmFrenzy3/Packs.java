package com.welberex.FarmFrenzy3;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The game started on an 854x480 display over the 800x480 packs that the sound and file jobs read. */
public final class Packs
{
	public static final int CLIP = 4400;

	/** A RIFF/WAVE file of CLIP data bytes; a LIST chunk before the data when asked. */
	public static byte[] wav(int rate, int channels, int bits, boolean listChunk)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ByteBuffer fmt = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN).putShort((short) 1).putShort((short) channels)
				.putInt(rate).putInt(rate * channels * bits / 8).putShort((short) (channels * bits / 8)).putShort((short) bits);
		out.writeBytes("RIFF\0\0\0\0WAVE".getBytes());
		chunk(out, "fmt ", fmt.array());
		if (listChunk)
			chunk(out, "LIST", "INFOtest!".getBytes());
		chunk(out, "data", new byte[CLIP]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String tag, byte[] data)
	{
		out.writeBytes(tag.getBytes());
		out.writeBytes(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(data.length).array());
		out.writeBytes(data);
		if (data.length % 2 != 0)
			out.write(0);
	}

	public static ActivityController<Farm3Activity> start() throws Exception
	{
		Game.deleteAppDir();
		Game.pack("800x480", "data.pack",
				"sounds/click.wav", wav(22050, 2, 16, false),
				"sounds/beep.wav", wav(11025, 1, 8, true),
				"sounds/bad.wav", "not a wave".getBytes(),
				"music/theme.ogg", new byte[100],
				"../escape.txt", "outside".getBytes());
		Game.pack("800x480", "texts_en.pack", "texts/en.txt", "Hello".getBytes());
		// The host's media: Robolectric's MediaPlayer needs to be told what each data source holds.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		return Game.start();
	}
}
