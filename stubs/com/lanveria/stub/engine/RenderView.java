/*
 * Stand-in for the engine's GL render view. It renders nothing: it only stands where the game's
 * GLSurfaceView would, takes focus and keys, so the layout and mGLView work as in the game.
 */
package com.lanveria.stub.engine;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

public class RenderView extends View {

	public RenderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.BLACK);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	/** Keys handed to the engine go to the game, as the engine hands them on (Back and Menu reach Lua). */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return ((Activity) getContext()).onKeyDown(keyCode, event);
	}
}
