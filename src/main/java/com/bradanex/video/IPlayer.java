/*
 * Playback controls plus surface callbacks that a live video player implements.
 */
package com.bradanex.video;

import android.view.SurfaceHolder;

public interface IPlayer extends SurfaceHolder.Callback {
    void play();

    void close();

    void resume();

    void pause();

    void onReady(String url);
}
