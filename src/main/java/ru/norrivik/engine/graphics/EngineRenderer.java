/*
 * Drives Engine from the GLSurfaceView's GL thread. UI-thread callers queue touch, key, char and
 * input-dialog events in lists, each guarded by its own lock. Each drawn frame passes them to
 * Engine in that order, then calls Engine.render and acts on its result. The initialized,
 * graphicsInit and forceInit flags decide when the surface callbacks run Engine.init and
 * Engine.initGraphics, and frames draw only after both have run. EState, set by onPause, onResume
 * and render results, controls pausing, resuming and shutdown.
 */
package ru.norrivik.engine.graphics;

import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import ru.norrivik.engine.Engine;
import ru.norrivik.engine.EngineActivity;

public class EngineRenderer implements GLSurfaceView.Renderer {

	public static interface EngineRenderListener {
		public void onBeginRender();

		public void onEndRender();
	}

	public static class InputDialogEvent {
		private int result;
		private String text;

		public InputDialogEvent(int result, String text) {
			this.result = result;
			this.text = text;
		}

		public int getResult() {
			return result;
		}

		public String getText() {
			return text;
		}

		public void setResult(int result) {
			this.result = result;
		}

		public void setText(String text) {
			this.text = text;
		}
	}

	public enum EState {
		Render, Pause, Stop, ResumeSound,
	}

	/**
	 * After onPause, this many more frames are still drawn before drawing stops.
	 */
	private static final int ADDITIONAL_FRAMES = 5;
	private static EngineRenderer mInstance = null;
	private List<EngineRenderListener> listeners = new LinkedList<EngineRenderer.EngineRenderListener>();
	/**
	 * Drawing needs initialized to be true and both graphicsInit and forceInit to be false.
	 */
	private boolean initialized = false;
	private boolean graphicsInit = true;
	private boolean forceInit = true;
	private int additionalRender = 0;
	private final ArrayList<Integer> keyEvents = new ArrayList<Integer>(10);
	private final ArrayList<Integer> charEvents = new ArrayList<Integer>(10);
	private final ArrayList<InputDialogEvent> textEvents = new ArrayList<EngineRenderer.InputDialogEvent>(10);
	private final ArrayList<MotionEvent> mouseEvents = new ArrayList<MotionEvent>(20);
	private EState mState = EState.Render;

	protected EngineRenderer() {
		mInstance = this;
	}

	public static void checkGlError(GL10 gl) {
		int err = gl.glGetError();
		if (err != GL10.GL_NO_ERROR) {
			Log.e("gl", "glError = " + err);
		}
	}

	public static EngineRenderer getInstance() {
		if (mInstance == null) {
			mInstance = new EngineRenderer();
		}
		return mInstance;
	}
	
	/**
	 * The next getInstance call builds a new renderer with fresh flags, so Engine.init runs again
	 * when the surface is created.
	 */
	public static void killInstance() {
		mInstance = null;
	}

	public void addCharPressed(int unicodeChar) {
		synchronized (charEvents) {
			charEvents.add(unicodeChar);
		}
	}

	public void addInputEvent(final InputDialogEvent inputDialogEvent) {
		synchronized (textEvents) {
			textEvents.add(inputDialogEvent);
		}
	}

	public void addKeyPressed(int keyCode) {
		synchronized (keyEvents) {
			keyEvents.add(keyCode);
		}
	}

	public void addListener(EngineRenderListener listener) {
		listeners.add(listener);
	}
	
	public void addMotionEvent(MotionEvent event) {
		synchronized (mouseEvents) {
			// Stores a copy, because the framework may reuse the passed event after dispatch.
			mouseEvents.add(MotionEvent.obtain(event));
		}
	}

	public EState getState() {
		return mState;
	}

	public void initGl(GL10 gl, int w, int h, EngineActivity activity) {
		gl.glViewport(0, 0, w, h);
		checkGlError(gl);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		checkGlError(gl);
		gl.glLoadIdentity();
		checkGlError(gl);
		// Origin is top-left and y grows downward: for w=800, h=480, (0,0) is the top-left pixel
		// and (800,480) the bottom-right; depth spans -8000 to 8000.
		gl.glOrthof(0, w, h, 0, -8000, 8000);
		checkGlError(gl);

		float dx = activity.getDisplaceX();
		float dy = activity.getDisplaceY();
		if (dx != 0 || dy != 0)
			gl.glTranslatef(dx, dy, 0);
		float scale = activity.getScale();
		if (scale != 1)
			gl.glScalef(scale, scale, 1);
		gl.glMatrixMode(GL10.GL_MODELVIEW);

		gl.glLoadIdentity(); // Reset the model-view matrix
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);
		checkGlError(gl);
	}

	public boolean isPaused() {
		return getState() == EState.Pause;
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		// While paused, frames draw only as long as additionalRender is at least 1.
		if (initialized && !graphicsInit && !forceInit
				&& (getState() != EState.Pause || additionalRender >= 1)) {
			// Resuming waits for the activity to have focus; until then the ResumeSound case below
			// skips the frame.
			if (getState() == EState.ResumeSound
					&& EngineActivity.getInstance().isFocused()) {
				setState(EState.Render);
				Engine.resumeGame();
			}

			onBeginRender();
			// Leaving this block still runs onEndRender()
			render: try {

				switch (getState()) {
				case Render:
					break;
				case Pause:
					// With additionalRender at 5 from onPause, frames run with 5, 4, 3, 2 and 1,
					// and the sixth is not drawn.
					if (additionalRender > 0)
						additionalRender--;
					break;
				case Stop:
					// Stop falls through into default, so after terminate the frame skips input
					// and rendering, just as ResumeSound does.
					Engine.terminate();
				default:
					break render;
				}

				EngineActivity activity = EngineActivity.getInstance();

				// Until the wait layout exists and is hidden, events stay queued and nothing
				// renders.
				if (activity.getWaitLayout() == null
						|| activity.getWaitLayout().getVisibility() != View.GONE)
					break render;

				// Each list is drained under its own lock and then cleared; an event added
				// meanwhile waits for the lock and is handled in the next frame.
				synchronized (mouseEvents) {
					if (!mouseEvents.isEmpty()) {
						final int sz = mouseEvents.size();
						for (int i = 0; i < sz; i++) {
							final MotionEvent me = mouseEvents.get(i);
							Engine.processMouseEvent(me);
						}
						mouseEvents.clear();
					}
				}
				synchronized (keyEvents) {
					if (!keyEvents.isEmpty()) {
						final int sz = keyEvents.size();
						for (int i = 0; i < sz; i++) {
							Engine.processKeyDownEvent(keyEvents.get(i));
						}
						keyEvents.clear();
					}
				}

				synchronized (charEvents) {
					if (!charEvents.isEmpty()) {
						final int sz = charEvents.size();
						for (int i = 0; i < sz; i++) {
							Engine.processCharEvent(charEvents.get(i));
						}
						charEvents.clear();
					}
				}

				synchronized (textEvents) {
					if (!textEvents.isEmpty()) {
						final int sz = textEvents.size();
						for (int i = 0; i < sz; i++) {
							Engine.processInputDialogEvent(
									textEvents.get(i).getResult(),
									textEvents.get(i).getText());
						}
						textEvents.clear();
					}
				}

				// A result of 1 terminates the activity. A result of 2 pauses, and unless
				// additionalRender is still above zero, drawing stops from the next frame. -1, 0
				// and any other value do nothing.
				switch (Engine.render()) {
				case -1:
					break;
				case 0:
					// nothing;
					break;
				case 1:
					Log.d("java", "Render: Exit");
					EngineActivity.getInstance().terminate();
					break;
				case 2:
					setState(EState.Pause);
				// pause
				default:
				}
			} catch (Exception e) {
				Log.v("error", "exception:" + e.getMessage());
			}
			onEndRender();
		}
	}

	public void onPause() {
		setState(EState.Pause);
		Engine.pauseGame();
		additionalRender = ADDITIONAL_FRAMES;
	}

	/**
	 * Engine.resumeGame is left to onDrawFrame, which calls it once the activity has focus.
	 */
	public void onResume() {
		setState(EState.ResumeSound);
	}
	
	/**
	 * Blocks drawing until the next onSurfaceCreated or onSurfaceChanged reruns Engine.init and
	 * Engine.initGraphics.
	 */
	public void forceInit() {
		forceInit = true;
	}
	
	public void resetGraphics() {
		Engine.resetGraphics();
		// Only onSurfaceCreated clears this flag again, unless forceInit is also set, so drawing
		// stays off until the surface is recreated.
		graphicsInit = true;
	}

	@Override
	public void onSurfaceChanged(final GL10 gl, int w, int h) {
		Log.i("java", "onSurfaceChanged (" + w + ", " + h + ")\n");
		// The larger side becomes the width: a 480x800 portrait surface is set up as 800x480.
		int mW = Math.max(w, h);
		int mH = Math.min(w, h);
		final EngineActivity activity = EngineActivity.getInstance();
		activity.calcScaleAndDisplace(mW, mH);
		Engine.resize(activity.getResolution());
		initGl(gl, mW, mH, activity);
		if (forceInit) {
			// With forceInit set, both inits are redone here as well, so a size change after
			// forceInit restarts Engine without a new surface.
			Engine.init(activity.getResources().getConfiguration().locale.getLanguage());
			Engine.initGraphics();
			initialized = true;
			graphicsInit = false;
			forceInit = false;
		}
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		Log.v("engine", "render: onSurfaceCreated");
		final EngineActivity activity = EngineActivity.getInstance();

		if (!initialized || forceInit) {
			Engine.init(activity.getResources().getConfiguration().locale
					.getLanguage());
			initialized = true;
		}

		if (graphicsInit || forceInit) {
			Engine.initGraphics();
			graphicsInit = false;
		}
		
		if (forceInit)
			forceInit = false;
		
		// onSurfaceCreated runs on the GL thread, so hiding the wait layout is posted to the
		// activity's handler; once it is hidden, onDrawFrame starts handling events and rendering.
		activity.getHandler().post(new Runnable() {
			@Override
			public void run() {
				if (activity.getWaitLayout() != null)
					activity.getWaitLayout().setVisibility(View.GONE);
			}
		});
	}

	public void removeListener(EngineRenderListener listener) {
		listeners.remove(listener);
	}

	public void setState(EState mState) {
		this.mState = mState;
	}

	private void onBeginRender() {
		for (final EngineRenderListener l : listeners) {
			l.onBeginRender();
		}
	}

	private void onEndRender() {
		for (final EngineRenderListener l : listeners) {
			l.onEndRender();
		}
	}

}
