package com.bratato;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.Callable;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertTrue;

/** The game's side in tests: what its script engine was handed, what was logged, and waiting for other threads. */
public class GameScript {
    /** The scripts evaluated so far, once what was posted to the GL thread has run. */
    public static List<String> evaluated() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        Cocos2dxHelper.runOnGLThread(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return messages("Cocos2dxJavascriptJavaBridge");
    }

    /** What was logged under the tag, in order. */
    public static List<String> messages(String tag) {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
