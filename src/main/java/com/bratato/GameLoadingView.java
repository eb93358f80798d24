/*
 * Builds the engine's loading screen: a frame layout holding one indeterminate progress bar, sized
 * to its content and centred.
 */
package com.bratato;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * What the engine shows while the game loads.
 */
public class GameLoadingView extends FrameLayout {
	public GameLoadingView(Context context) {
		super(context);
		ProgressBar progressBar = new ProgressBar(context);
		progressBar.setIndeterminate(true);
		addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}
}
