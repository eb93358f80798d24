/*
 * Stand-in for the Cocos2d-x script engine, which is not rebuilt here: it logs each script it is
 * handed, so that a run can read what the game would have run.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
    public static void evalString(String script) {
        Log.i("Cocos2dxJavascriptJavaBridge", script);
    }
}
