package com.bratato;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The program's start under Robolectric (README): launches Main, then prints the window's view
 * tree and what the engine was handed. Run by name, it is not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void start() {
        Main main = Robolectric.buildActivity(Main.class).create().start().resume().visible().get();
        print(main.getWindow().getDecorView(), "");
        System.out.println("engine options: " + Utils.ENGINE.options);
        System.out.println("engine loading view: " + Utils.ENGINE.loadingView);
        System.out.println("engine context: " + Utils.ENGINE.context);
    }

    private static void print(View view, String indent) {
        System.out.println(indent + view.getClass().getName() + " " + view.getWidth() + "x" + view.getHeight());
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
