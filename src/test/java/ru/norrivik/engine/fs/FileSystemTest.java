/*
 * Checks FileSystem and ExtractedFilesManager on the 800x480 packs that Packs.start writes. It
 * covers the data folder path, the listing of packs and plain files, the root path mapped to the
 * app's own files, file tests and opening, and extraction of a pack entry into the tmp folder. A
 * second test runs PackManager's sorting and filtering alone for the ru locale.
 */
package ru.norrivik.engine.fs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.welberex.FarmFrenzy3.Farm3Activity;
import com.welberex.FarmFrenzy3.Game;
import com.welberex.FarmFrenzy3.Packs;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** J19: the files that the native game opens and lists, once the game has set up FileSystem and PackManager. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w854dp-h480dp")
public class FileSystemTest
{
	@Test
	public void openListAndExtract() throws Exception
	{
		Farm3Activity game = Packs.start().get();
		// The data folder is Game.data for the resolution plus a trailing slash, so the paths
		// below are built by plain concatenation.
		String data = FileSystem.getDataFolder();
		assertEquals(Game.data("800x480").getPath() + "/", data);
		// Adds a pack of another locale, an unlisted pack, and two plain files created in reverse
		// order of name, so the listing shows they are sorted.
		for (String other : new String[] { "texts_ru.pack", "other.pack", "b.txt", "a.txt" })
			new File(data, other).createNewFile();
		try (FileWriter save = new FileWriter(new File(game.getFilesDir(), "save.dat"))) {
			save.write("level 3");
		}

		// Packs of this resolution in urls order, without other locales' packs, then other files by name.
		assertArrayEquals(new String[] { "data.pack", "texts_en.pack", "a.txt", "b.txt" }, FileSystem.getDirectoryContent(data));
		// The path "/" lists the app's files directory, where save.dat was written, not the data
		// folder.
		assertArrayEquals(new String[] { "save.dat" }, FileSystem.getDirectoryContent("/"));
		// A folder that does not exist lists as an empty array, not null.
		assertArrayEquals(new String[0], FileSystem.getDirectoryContent(data + "none/"));

		assertTrue(FileSystem.isFile(data + "a.txt"));
		assertFalse(FileSystem.isFile(data + "none.txt"));
		// openFile returns the pack file itself; its first byte is checked against 'P'.
		try (InputStream in = FileSystem.openFile(data + "data.pack")) {
			assertEquals('P', in.read());
		}
		assertFalse(FileSystem.isFile("missing.dat"));
		// A missing file gives null and, after idle, an error dialog whose message starts with
		// FileNotFoundException.
		assertNull(FileSystem.openFile("missing.dat"));
		Game.idle();
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("java.io.FileNotFoundException"));

		ExtractedFilesManager files = ExtractedFilesManager.getInstance();
		// A path relative to the packs is extracted into the tmp folder under the same relative
		// path.
		String text = files.getFile("texts/en.txt");
		assertEquals(FileSystem.getTmpFolder() + "texts/en.txt", text);
		assertEquals("Hello", Files.readString(new File(text).toPath()));
		Files.writeString(new File(text).toPath(), "cached");
		// The same entry requested by its full data-folder path returns the same tmp file. The
		// "cached" text still being there shows it was not extracted again.
		assertEquals(text, files.getFile(data + "texts/en.txt"));
		assertEquals("extracted once", "cached", Files.readString(new File(text).toPath()));

		assertNull(files.getFile("texts/none.txt"));
		// An entry whose name climbs out with ".." gives null, and nothing is written outside the
		// tmp folder.
		assertNull(files.getFile("../escape.txt"));
		assertFalse(new File(FileSystem.getTmpFolder(), "../escape.txt").exists());
	}

	@Test
	public void packFilterDropsOtherLocalesAndUnlistedPacks()
	{
		// For locale ru, texts_en.pack and the unlisted extra.pack are dropped. The listed packs
		// come first in their own order, and the name z, which is not a pack, stays at the end.
		PackManager.init("ru", "800x480");
		assertArrayEquals(new String[] { "data.pack", "texts_ru.pack", "z" },
				PackManager.sortAndCorrectPacks(new String[] { "z", "texts_ru.pack", "texts_en.pack", "data.pack", "extra.pack" }));
	}
}
