package com.welberex.FarmFrenzy3;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import ru.norrivik.engine.EngineActivity;
import ru.norrivik.engine.graphics.EngineRenderer;

/** Runs the programs the way a launcher and the GL thread would, and reads the engine stand-in's log. */
public final class Game
{
	public static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
			new Class<?>[] { GL10.class }, (proxy, method, args) -> method.getReturnType() == int.class ? 0 : null);

	public static final File APP_DIR = new File("/sdcard/android/data/com.welberex.farmfrenzy3");

	/** Starts the activity of the manifest's launcher entry named by the class, as a launcher does. */
	public static <T extends Activity> ActivityController<T> launch(Class<T> activity)
	{
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> entries = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
		List<String> names = new ArrayList<>();
		for (ResolveInfo entry : entries)
			names.add(entry.activityInfo.name);
		assertTrue(names + " has no " + activity.getName(), names.contains(activity.getName()));
		main.setClassName(RuntimeEnvironment.getApplication(), activity.getName()).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ActivityController<T> controller = Robolectric.buildActivity(activity, main).setup();
		idle();
		return controller;
	}

	/** Starts the game and does the GL thread's part: surface created and sized, then one frame. */
	public static ActivityController<Farm3Activity> start()
	{
		ActivityController<Farm3Activity> game = launch(Farm3Activity.class);
		surface(game.get());
		return game;
	}

	public static void surface(EngineActivity activity)
	{
		EngineRenderer renderer = activity.getView().getRenderer();
		renderer.onSurfaceCreated(GL, null);
		renderer.onSurfaceChanged(GL, activity.getWindowManager().getDefaultDisplay().getWidth(),
				activity.getWindowManager().getDefaultDisplay().getHeight());
		idle();
		frame();
	}

	public static void frame()
	{
		EngineRenderer.getInstance().onDrawFrame(GL);
		idle();
	}

	/** Waits on the wall clock, for the program's own threads. */
	public static void sleep(long millis)
	{
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	public static void idle()
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	/** What reached the engine stand-in, one call a line. */
	public static List<String> engine()
	{
		List<String> calls = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Farm3"))
			calls.add(item.msg);
		return calls;
	}

	public static void clearEngine()
	{
		ShadowLog.clear();
	}

	/** The data folder of the game at a resolution, where packs are kept. */
	public static File data(String resolution)
	{
		return new File(APP_DIR, "data/" + resolution);
	}

	/** Writes a pack (a zip archive) into the data folder: entry names alternating with their bytes. */
	public static File pack(String resolution, String name, Object... entries) throws IOException
	{
		File pack = new File(data(resolution), name);
		pack.getParentFile().mkdirs();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(pack))) {
			for (int i = 0; i < entries.length; i += 2) {
				zip.putNextEntry(new ZipEntry((String) entries[i]));
				zip.write((byte[]) entries[i + 1]);
			}
		}
		return pack;
	}

	public static void deleteAppDir()
	{
		delete(APP_DIR);
	}

	private static void delete(File file)
	{
		File[] children = file.listFiles();
		if (children != null)
			for (File child : children)
				delete(child);
		file.delete();
	}
}
