package com.bratato.video;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Holds the live video's surface, over the engine view.
 */
public class VideoGroup extends FrameLayout {
	public VideoGroup(Context context) {
		super(context);
	}
}
