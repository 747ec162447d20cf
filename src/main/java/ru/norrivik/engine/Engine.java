/*
 * Bridges Java to the native engine through static wrappers around native methods. Lifecycle,
 * graphics, resize and render calls all take the shared lock m_sync, so no two of them run at the
 * same time from different threads. Character, key, dialog and touch input go straight to native
 * code without the lock. Touch coordinates are first mapped from view space into game space using
 * the activity's offset and scale. terminate calls the native Exit at most once per init, then
 * deletes the temporary folder.
 */
package ru.norrivik.engine;

import android.util.Log;
import android.view.MotionEvent;

import java.io.File;

import ru.norrivik.engine.fs.FileSystem;

public final class Engine
{
    /**
     * Set by terminate just before Exit and cleared by init, so a repeated terminate returns at
     * once until the engine is initialized again.
     */
    static boolean isTerminating = false;
	/**
	 * Lock shared by every lifecycle, graphics, resize and render wrapper, so a render never
	 * overlaps a resize or a graphics reset from another thread.
	 */
	private static Object m_sync = new Object();

	private native static void Init(String language);
	private native static void InitGraphics();
	private native static void ResetGraphics();
	private native static void Resize(int width, int height);
	private native static int Render();
	private native static void Exit();

	private native static void MouseDown(float x, float y);
	private native static void MouseUp(float x, float y);
	private native static void MouseMove(float x, float y);

	private native static void KeyDownEvent(int code);
	private native static void CharEvent(int code);
	private native static void InputDialogEvent(int code, String text);

	private native static void PauseGame();
	private native static void ResumeGame();

	public static void init(String language)
	{
		synchronized(m_sync)
		{
		    isTerminating = false;
			Init(language);	
		}
	}

	public static void initGraphics()
	{
		synchronized(m_sync)
		{
			InitGraphics();
		}
	}

	public static void resetGraphics()
	{
		synchronized(m_sync)
		{
			ResetGraphics();
		}
	}


	public static void pauseGame()
	{
		synchronized(m_sync)
		{
			PauseGame();
		}
	}

	public static void resumeGame()
	{
		synchronized(m_sync)
		{
			ResumeGame();
		}
	}

	public static void processCharEvent(int c) 
	{
		CharEvent(c);
	}

	public static void processInputDialogEvent(int code, String text) 
	{
		InputDialogEvent(code, text);
	}
	
	public static void processKeyDownEvent(int k) 
	{
		KeyDownEvent(k);
	}

	public static void processMouseEvent(MotionEvent event) {

		EngineActivity ea = EngineActivity.getInstance();
		// View-to-game mapping: subtract the displacement, then divide by the scale. For example,
		// x=300 with displaceX=60 and scale=2 gives (300-60)/2 = 120.
		float xx = (event.getX() - ea.getDisplaceX())/ea.getScale();
		float yy = (event.getY() - ea.getDisplaceY())/ea.getScale();
		// Only the three plain action values are forwarded, and any other value, such as cancel,
		// falls into the default branch and is dropped.
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
			MouseDown(xx, yy);
			break;

			case MotionEvent.ACTION_UP:
			MouseUp(xx, yy);
			break;
		
			case MotionEvent.ACTION_MOVE:
			MouseMove(xx, yy);
			break;

			default:
			break;
		}
	}
	
	public static int render()
	{
		synchronized(m_sync)
		{
			return Render();
		}
	}

	public static void resize(EngineActivity.Resolution resolution)
	{
		resize(resolution.X, resolution.Y);
	}

	public static void resize(int viewportWidth, int viewportHeight)
	{
		synchronized(m_sync)
		{
		    Log.i("java", "Resize ("+viewportWidth+", "+viewportHeight+")\n");
			Resize(viewportWidth, viewportHeight);
		}
	}
	
	/**
	 * The isTerminating check makes a second call return early, and that early return also skips
	 * the temporary folder cleanup. Whether or not Exit throws, the method still goes on to delete
	 * the temporary folder.
	 */
	public static void terminate()
	{
	    try
	    {
	        if (isTerminating)
	            return;
	        
	        isTerminating = true;
            Exit();
	    }
        catch (Exception e)
        {
            Log.e("java", "Exception: "+e.getMessage());
            // If native shutdown fails, the activity is asked to terminate as a fallback.
            EngineActivity.getInstance().terminate();
        }

	    try
	    {
            deleteDir(new File(FileSystem.getTmpFolder()));
        }
        catch (Exception e)
        {
            Log.e("java", "Exception: "+e.getMessage());
            EngineActivity.getInstance().terminate();
        }
	}

    /**
     * Deletes depth first: for a directory, each child is removed recursively before the directory
     * itself, and the first child that can't be deleted stops the walk and returns false. For a
     * plain file, only its own delete runs.
     */
    public static boolean deleteDir(File dir)
    {
        if (dir.isDirectory())
        {
            String[] children = dir.list();
            for (int i=0; i<children.length; i++)
            {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success)
                    return false;
            }
        }
        return dir.delete(); // The directory is now empty so delete it
    }
}
