/*
 * Stand-in for the Egret game engine, which is not rebuilt here. It keeps what the program hands
 * it, builds a view with a placeholder where the game's GL surface would be and the loading view
 * over it, and plays the game script's side of the native interfaces.
 */
package org.egret.egretframeworknative.engine;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import org.egret.egretframeworknative.k;

import java.util.HashMap;

public class EgretGameEngine {
    private static final String TAG = "EgretGameEngine";

    public HashMap<String, Object> options;
    public View loadingView;
    public Context context;
    private FrameLayout view;
    private final HashMap<String, IRuntimeInterface> interfaces = new HashMap<String, IRuntimeInterface>();

    public void game_engine_set_options(HashMap<String, Object> options) {
        this.options = options;
    }

    public void game_engine_set_loading_view(View loadingView) {
        this.loadingView = loadingView;
    }

    public void game_engine_init(Context context) {
        this.context = context;
        k.a("app_context", context.getApplicationContext());
        view = new FrameLayout(context);
        view.addView(new View(context)); // where the game's GL surface would be
        view.addView(loadingView);
    }

    public View game_engine_get_view() {
        return view;
    }

    public View game_engine_get_view_set_top() {
        return view;
    }

    public void game_engine_onResume() {
        Log.i(TAG, "onResume");
    }

    public void game_engine_onPause() {
        Log.i(TAG, "onPause");
    }

    public void setRuntimeInterface(String name, IRuntimeInterface runtimeInterface) {
        interfaces.put(name, runtimeInterface);
    }

    /** Native to the game script: the script gets the message under the name. */
    public void callEgretInterface(String name, String message) {
        Log.i(TAG, "callEgretInterface " + name + " " + message);
    }

    /** The game script's ExternalInterface call: hands the message to the interface under the name. */
    public void callRuntimeInterface(String name, String message) {
        interfaces.get(name).callback(message);
    }
}
