/*
 * Renders text through TextBitmap with native graphics and reads what ShadowTextBitmap captured:
 * width, height, channel count, pixel bytes and the number of calls. Plain text gives one channel
 * with ink, and a stroke adds a second channel and enlarges the bitmap. Fonts given by file path
 * or by family render in every bold and italic mix. Empty input hands nothing over.
 */
package org.egret.runtime.component.label;

import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.bratato.Main;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextBitmapTest {
    private static final byte[] HELLO = "Hello".getBytes();

    @Before
    public void start() {
        Robolectric.buildActivity(Main.class).setup();
        // The call count is static, so it is reset before each test.
        ShadowTextBitmap.calls = 0;
    }

    /**
     * Sums one channel's bytes, starting at offset and stepping by the channel count; a sum above
     * zero means something was drawn. With two channels, ink(0, 2) reads bytes 0, 2, 4 and ink(1,
     * 2) reads bytes 1, 3, 5.
     */
    private static int ink(int offset, int step) {
        int ink = 0;
        for (int i = offset; i < ShadowTextBitmap.pixels.length; i += step) {
            ink += ShadowTextBitmap.pixels[i] & 0xff;
        }
        return ink;
    }

    @Test
    public void plainTextIsOneChannelWithInk() {
        TextBitmap textBitmap = new TextBitmap();
        textBitmap.init(24, 0, false, false, "sans-serif");
        textBitmap.generateTextBitmapData(HELLO);

        assertEquals(1, ShadowTextBitmap.channels);
        assertEquals(ShadowTextBitmap.width * ShadowTextBitmap.height, ShadowTextBitmap.pixels.length);
        assertTrue(ink(0, 1) > 0);
        // getMaxHeight must equal the bounds height of the sample SghMNy in a matching 24-pixel
        // antialiased sans-serif paint.
        TextPaint paint = new TextPaint();
        paint.setTextSize(24);
        paint.setAntiAlias(true);
        paint.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
        Rect sample = new Rect();
        paint.getTextBounds("SghMNy", 0, 6, sample);
        assertEquals(sample.height(), textBitmap.getMaxHeight());
    }

    @Test
    public void strokeGoesInTheFirstByteAndFillInTheSecond() {
        TextBitmap plain = new TextBitmap();
        plain.init(24, 0, false, false, "sans-serif");
        plain.generateTextBitmapData(HELLO);
        int width = ShadowTextBitmap.width;
        int height = ShadowTextBitmap.height;

        TextBitmap stroked = new TextBitmap();
        stroked.init(24, 2, false, false, "sans-serif");
        stroked.generateTextBitmapData(HELLO);

        assertEquals(2, ShadowTextBitmap.channels);
        // Stroke width 2 adds 2 pixels on each side, so 4 to both height and width.
        assertEquals(height + 4, ShadowTextBitmap.height);
        assertEquals(width + 4, ShadowTextBitmap.width);
        // Two bytes per pixel: the stroke in the first and the fill in the second, each checked
        // for ink below.
        assertEquals(ShadowTextBitmap.width * ShadowTextBitmap.height * 2, ShadowTextBitmap.pixels.length);
        assertTrue(ink(0, 2) > 0);
        assertTrue(ink(1, 2) > 0);
    }

    @Test
    public void fontsByPathByFamilyBoldAndItalicRender() {
        String[] fonts = { "/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf", "serif" };
        for (String font : fonts) {
            // Bits 0 and 1 of style set the third and fourth init flags, so 0 to 3 covers all four
            // combinations.
            for (int style = 0; style < 4; style++) {
                TextBitmap textBitmap = new TextBitmap();
                textBitmap.init(24, 0, (style & 1) != 0, (style & 2) != 0, font);
                textBitmap.generateTextBitmapData(HELLO);
                assertTrue(font + " " + style, ink(0, 1) > 0);
            }
        }
        // Two fonts times four styles, with one bitmap handed over each time, make 8 calls.
        assertEquals(8, ShadowTextBitmap.calls);
    }

    @Test
    public void emptyBytesHandNothingOver() {
        TextBitmap textBitmap = new TextBitmap();
        textBitmap.init(24, 0, false, false, "sans-serif");
        // Empty input is refused with a log line under TextBitmap, and no bitmap is handed over.
        textBitmap.generateTextBitmapData(new byte[0]);

        assertEquals(0, ShadowTextBitmap.calls);
        assertTrue(ShadowLog.getLogsForTag("TextBitmap").stream()
                .anyMatch(item -> item.msg.equals("bytes == null || bytes.length == 0")));
    }
}
