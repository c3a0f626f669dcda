/*
 * Stand-in for the cocos2d-x GL view (no renderer is rebuilt): it holds the text field and
 * whether the game loop is paused.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {

	private Cocos2dxEditText textField;
	private boolean paused;

	public Cocos2dxGLSurfaceView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setTextField(Cocos2dxEditText _textField)
	{
		textField = _textField;
	}

	/**
	 * Only sets the flag, unlike GLSurfaceView's onPause, which pauses the render thread.
	 */
	@Override
	public void onPause()
	{
		paused = true;
	}

	@Override
	public void onResume()
	{
		paused = false;
	}

	public boolean isPaused()
	{
		return paused;
	}
}
