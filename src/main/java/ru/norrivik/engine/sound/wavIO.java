/*
 * Reads a little-endian RIFF/WAVE stream into the public fields. After checking the RIFF and WAVE
 * tags it walks the chunks in order: it takes channels, sample rate and bits per sample from "fmt
 * ", it stops at the first "data" chunk after loading its bytes into myData, and it skips any
 * other chunk. The path overload opens the file, passes it to the stream overload, and closes it
 * even when reading throws.
 */
package ru.norrivik.engine.sound;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a PCM RIFF/WAVE file: the format from the "fmt " chunk and the samples from the "data"
 * chunk. Other chunks are skipped.
 */
public class wavIO
{
	public long mySampleRate;
	public int myChannels;
	public int myBitsPerSample;
	public byte[] myData;

	public void read(String path) throws IOException
	{
		InputStream in = new FileInputStream(path);
		try {
			read(in);
		} finally {
			in.close();
		}
	}

	public void read(InputStream stream) throws IOException
	{
		DataInputStream in = new DataInputStream(stream);
		if (!"RIFF".equals(readTag(in)))
			throw new IOException("Not a RIFF file");
		// The RIFF size field is read and discarded. The chunk walk relies only on each chunk's
		// own size and on end of stream.
		readInt(in);
		if (!"WAVE".equals(readTag(in)))
			throw new IOException("Not a WAVE file");

		boolean hasFormat = false;
		// Reset on every call, so a reused instance walks the chunks again. A non-null myData is
		// also the loop's exit condition.
		myData = null;
		while (myData == null) {
			String tag;
			try {
				tag = readTag(in);
			} catch (EOFException e) {
				// End of stream at a chunk boundary ends the walk. The check after the loop then
				// reports that no data chunk was found.
				break;
			}
			// Masked to an unsigned value. For example, the bytes 00 00 00 80 read as the int
			// -2147483648, and the mask turns that into 2147483648.
			long size = readInt(in) & 0xFFFFFFFFL;
			if ("fmt ".equals(tag)) {
				int format = readShort(in);
				myChannels = readShort(in);
				mySampleRate = readInt(in) & 0xFFFFFFFFL;
				readInt(in); // byte rate
				readShort(in); // block align
				myBitsPerSample = readShort(in);
				if (format != 1)
					throw new IOException("Not PCM: format " + format);
				// The fields above take 16 bytes, so any extension bytes in a longer fmt chunk are
				// skipped. A size of 16 or less skips nothing.
				skip(in, size - 16);
				hasFormat = true;
			} else if ("data".equals(tag)) {
				if (!hasFormat)
					throw new IOException("data chunk before fmt chunk");
				myData = new byte[(int) size];
				in.readFully(myData);
			} else {
				skip(in, size);
			}
			// Chunks are padded to an even size.
			if ((size & 1) != 0 && myData == null)
				skip(in, 1);
		}
		if (myData == null)
			throw new IOException("No data chunk");
	}

	private static String readTag(DataInputStream in) throws IOException
	{
		byte[] tag = new byte[4];
		in.readFully(tag);
		return new String(tag, "US-ASCII");
	}

	private static int readInt(DataInputStream in) throws IOException
	{
		// DataInputStream reads big-endian, and WAVE stores little-endian. For example, the bytes
		// 44 AC 00 00 give 0x44AC0000, which reverses to 0xAC44, or 44100.
		return Integer.reverseBytes(in.readInt());
	}

	private static int readShort(DataInputStream in) throws IOException
	{
		// Masked to 0..65535, so a field such as 0xFFFF is not read as -1.
		return Short.reverseBytes(in.readShort()) & 0xFFFF;
	}

	private static void skip(DataInputStream in, long count) throws IOException
	{
		while (count > 0) {
			// skipBytes may skip fewer bytes than asked, so the loop repeats. A return of 0 means
			// end of stream and becomes an EOFException, so the loop cannot spin forever.
			int skipped = in.skipBytes((int) Math.min(count, Integer.MAX_VALUE));
			if (skipped <= 0)
				throw new EOFException();
			count -= skipped;
		}
	}
}
