/*
 * Hosts the shared EngineRenderer with continuous redraw and queues every touch event on it for
 * the GL thread.
 */
package ru.norrivik.engine.graphics;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

public class EngineGLSurfaceView extends GLSurfaceView {

	private EngineRenderer mRenderer;

	public EngineGLSurfaceView(Context context) {
		super(context);
		// false requests a config with no depth buffer.
		setEGLConfigChooser(false);
		mRenderer = EngineRenderer.getInstance();
		setRenderer(mRenderer);
		setRenderMode(RENDERMODE_CONTINUOUSLY);		
	};

	public EngineRenderer getRenderer() {
		return mRenderer;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mRenderer.addMotionEvent(event);
		return true;
	}

}
