/*
 * Stand-in for the Egret engine's renderer, which is not rebuilt here: a Robolectric shadow that
 * receives TextBitmap's native setBitmapData and keeps what the last call handed over.
 */
package org.egret.runtime.component.label;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(TextBitmap.class)
public class ShadowTextBitmap {
    public static int calls;
    public static int width;
    public static int height;
    public static float translateX;
    public static byte[] pixels;
    public static int channels;

    @Implementation
    protected static void setBitmapData(int width, int height, float translateX, byte[] pixels, int channels) {
        calls++;
        ShadowTextBitmap.width = width;
        ShadowTextBitmap.height = height;
        ShadowTextBitmap.translateX = translateX;
        ShadowTextBitmap.pixels = pixels;
        ShadowTextBitmap.channels = channels;
    }
}
