/*
 * Checks Until's static helpers against a Main started with or without a launch intent. It covers
 * orientation requests, manifest metadata, the launch scheme, the pad check by screen size, and
 * the prepared callback.
 */
package com.melvolin;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;

import com.bratato.GameScript;
import com.bratato.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UntilTest {
    /**
     * A null intent starts Main with no data string.
     */
    private Main start(Intent intent) {
        return Robolectric.buildActivity(Main.class, intent).setup().get();
    }

    @Test
    public void orientationFollowsTheGame() {
        Main main = start(null);
        Until.setRequestedOrientation(true);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());
        Until.setRequestedOrientation(false);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
    }

    @Test
    public void metaDataComesFromTheManifestLessOneSlash() {
        start(null);
        // The live_path value comes back with one slash removed, here live/. A missing key gives
        // an empty string, not null.
        assertEquals("live/", Until.metaDataByApplication("live_path"));
        assertEquals("", Until.metaDataByApplication("missing"));
    }

    @Test
    public void paramsBySchemeAreTheStartIntentsData() {
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("bratato://open?room=7")));
        assertEquals("bratato://open?room=7", Until.GetParamsByScheme());
        // Starting Main again without data replaces the stored scheme, so it reads as empty.
        start(null);
        assertEquals("", Until.GetParamsByScheme());
    }

    @Test
    @Config(qualifiers = "large")
    public void aLargeScreenIsAPad() {
        start(null);
        assertTrue(Until.isPad());
    }

    @Test
    public void aNormalScreenIsNoPad() {
        start(null);
        assertFalse(Until.isPad());
    }

    @Test
    public void thePreparedCallbackGetsTwo() throws InterruptedException {
        start(null);
        Until.setPreparedcall("f");
        Until.notifyPreparedcall();
        // The stored function is evaluated with the argument 2.
        assertEquals(List.of("f(2)"), GameScript.evaluated());
    }
}
