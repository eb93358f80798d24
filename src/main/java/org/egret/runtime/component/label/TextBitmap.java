/*
 * Renders one text string into a bitmap with Android's text layout and passes its pixels to native
 * code through setBitmapData. init must run first: it builds the paint (size, typeface, bold,
 * skew, doubled stroke) and measures maxHeight. generateTextBitmapData then lays out the text and
 * sizes a bitmap. It draws either an alpha-only fill or stroke and fill in separate colour
 * channels. getPixels reduces the bitmap to one or two bytes per pixel. Typefaces come from an
 * absolute file path, then an asset path, then a family name.
 */
package org.egret.runtime.component.label;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.egret.egretframeworknative.k;

public class TextBitmap {
    private static final String TAG = "TextBitmap";

    /**
     * Set only by init; generateTextBitmapData reads it without a null check, so init must come
     * first.
     */
    private TextPaint    paint    = null;
    /**
     * Doubled stroke width from init; 0 selects an ALPHA_8 bitmap and one channel, anything above
     * selects ARGB_8888 and two.
     */
    private int          strokeSize;


    private int maxHeight = 0;

    /**
     * "/system/fonts/x.ttf" loads from the file if it exists, and "fonts/x.ttf" loads from assets
     * if listed. Any other name, including a path that failed or threw, falls through to
     * Typeface.create.
     */
    private Typeface createTypeface(String fontFamily) {
        Typeface tf = null;

        try
        {
            if (fontFamily.startsWith ("/") && new File (fontFamily).exists ())
            {
                tf = Typeface.createFromFile (fontFamily);
                Log.i ("TextBitmap", "font: " + fontFamily);
                return tf;
            }
            else if (fontFamily.contains ("/"))
            {
    			Context context = (Context) k.a("app_context");
        		AssetManager assetManager = context.getAssets ();

                if (fileExistInAssets (assetManager, fontFamily))
                {
                    tf = Typeface.createFromAsset (assetManager, fontFamily);
                    Log.i ("TextBitmap", "font: assets://" + fontFamily);
                    return tf;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace ();
        }

        Log.i ("TextBitmap", "fontFamily: " + fontFamily);
        tf = Typeface.create (fontFamily, Typeface.NORMAL);
        return tf;
    }

    /**
     * "fonts/x.ttf" splits at the last slash into directory "fonts" and name "x.ttf", and that
     * directory's asset listing is searched for an exact match. A listing error yields false.
     */
    private boolean fileExistInAssets (AssetManager assetManager, String fileFullPath)
    {
        boolean exist = false;

        try
        {
            int index = fileFullPath.lastIndexOf ("/");
            String path = fileFullPath.substring (0, index);
            String filename = fileFullPath.substring (index + 1);

            String [] files = assetManager.list (path);

            for (String f : files)
            {
                if (f.equals (filename))
                {
                    exist = true;
                    break;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace ();
        }

        return exist;
    }

    // with a stroke the bitmap is ARGB_8888 and only the first two bytes of each pixel are kept
    private byte[] getPixels(Bitmap bitmap) {
        byte[] pixels = null;

        if (bitmap != null) {
			// ALPHA_8 uses one byte per pixel, so a 10×5 bitmap needs 50 bytes, or 200 when
			// stroked as ARGB_8888.
			int textureSizeInBytes = bitmap.getWidth () * bitmap.getHeight ();

			if (strokeSize > 0) {
				textureSizeInBytes *= 4;
			}

			byte[] tempPixels = new byte[textureSizeInBytes];

			ByteBuffer buffer = ByteBuffer.wrap(tempPixels);
			buffer.order(ByteOrder.nativeOrder());

			bitmap.copyPixelsToBuffer(buffer);

			if (strokeSize > 0) {
				int w = bitmap.getWidth();
				int h = bitmap.getHeight();
				// Two bytes per pixel are kept, so the 200-byte stroked buffer of a 10×5 bitmap
				// becomes 100 bytes.
				pixels = new byte[textureSizeInBytes / 2];
				for (int y = 0; y < h; ++y) {
					for (int x = 0; x < w; ++x) {
						// Pixel i goes to bytes 2i and 2i+1 from source bytes 4i and 4i+1, the
						// stroke and fill bytes.
						int index = (y * w * 2 + x * 2);
						pixels[index] = tempPixels[index * 2];
						pixels[index + 1] = tempPixels[index * 2 + 1];
					}
				}

			} else {
				pixels = tempPixels;
			}
		}
        return pixels;
    }

	/**
	 * channels is 1 or 2 bytes per pixel, and translateX is the horizontal shift applied while
	 * drawing.
	 */
	public static native void setBitmapData(int width, int height, float translateX, byte[] pixels, int channels);

	public void generateTextBitmapData (byte[] bytes) {

		if (bytes == null || bytes.length == 0) {
			Log.e(TAG, "bytes == null || bytes.length == 0");
			return;
		}

		// Decoded with the platform default charset.
		String text = new String(bytes);
		// The layout width is the text's desired width rounded up, so the text is laid out at
		// exactly that width.
		int desiredWidth = (int)Math.ceil (StaticLayout.getDesiredWidth (text, paint));
		StaticLayout staticLayout = new  StaticLayout (text, paint, desiredWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
		int width = staticLayout.getWidth ();
		// Only the first line's height is used, so the bitmap is one line tall.
		int height = staticLayout.getLineTop (1);

		Rect bounds = new Rect ();
		paint.getTextBounds (text, 0, text.length (), bounds);

		float translateX = 0;

		// Ink bounds can exceed the advance width, so the widest of the three measures is used.
		int bitmapWidth = Math.max (width, Math.max (desiredWidth, bounds.width ()));
		int bitmapHeight = height;

		// Text that measures zero in either direction returns without calling native code.
		if (bitmapWidth == 0 || bitmapHeight == 0) {
			Log.e(TAG, "bitmapWidth == 0 || bitmapHeight == 0");
			return;
		}

		Bitmap.Config config = Bitmap.Config.ALPHA_8;

		if (strokeSize > 0) {
			config = Bitmap.Config.ARGB_8888;
		}

		// The stroke width is added to both dimensions so the outline has room.
		Bitmap bitmap = Bitmap.createBitmap(bitmapWidth + strokeSize, bitmapHeight + strokeSize, config);
		Canvas canvas = new Canvas(bitmap);

		// With ink bounds from -3 to 1, centerX is -1 and translateX is -1 - 2 = -3, so the canvas
		// shifts right by 3 and -3 is passed to native code.
		if (bounds.centerX() < 0) {
			translateX = bounds.exactCenterX() - bounds.width() * 0.5f;
			canvas.translate(-translateX, 0);
		}

		int channels = 1;

		if (strokeSize > 0) {

			channels = 2;

			// draw stroke
			paint.setStyle(Paint.Style.STROKE);
			// Stroke goes in red and blue, so it lands in the first byte whether the pixels are
			// stored R,G,B,A or B,G,R,A, and fill in green over it; channels is 2.
			paint.setARGB(255, 255, 0, 255);
			staticLayout.draw(canvas);

			// draw fill
			paint.setStyle(Paint.Style.FILL);
			paint.setARGB(255, 0, 255, 0);
			staticLayout.draw(canvas);
		} else {
			paint.setStyle(Paint.Style.FILL);
			// Only alpha is stored in ALPHA_8, so the colour does not matter here.
			paint.setAlpha(255);
			staticLayout.draw(canvas);
		}

		byte[] pixels = getPixels(bitmap);
		if (pixels == null) {
			Log.e(TAG, "pixels == null");
			return;
		}

		// The sizes passed are the bitmap's, including the stroke padding.
		setBitmapData(bitmap.getWidth(), bitmap.getHeight(), translateX, pixels, channels);
	}

    public int getMaxHeight () {
        return this.maxHeight;
    }

    public void init(int fontSize, int strokeSize, boolean bold, boolean italic, String fontFamily) {
        // A strokeSize of 2 becomes a 4-pixel stroke width; the stroke is centred on the glyph
        // outline, so 2 pixels fall outside it.
        int realStroke = strokeSize * 2;

        paint = new TextPaint ();
        paint.setTextSize (fontSize);
        paint.setAntiAlias (true);
        paint.setTypeface(createTypeface(fontFamily));

        if (bold) {
            paint.setFakeBoldText(true);
        }

        if (italic)
        {
            // A negative skew leans glyph tops to the right to fake italics.
            paint.setTextSkewX (-0.12f);
        }

        if (realStroke > 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth (realStroke);
        }

        this.strokeSize = realStroke;

        // The sample mixes capitals, an ascender and descenders, so its bounds height spans from
        // the top of tall glyphs to the bottom of the descenders.
        String measureText = "SghMNy";
        Rect rect = new Rect();
        paint.getTextBounds(measureText, 0, measureText.length(), rect);
        this.maxHeight = rect.height();
    }
}
