/*
 * Stand-in for the Egret engine's value registry (not the engine itself): the engine puts shared
 * values here when it starts, and engine-side classes read them with a(key).
 */
package org.egret.egretframeworknative;

import java.util.HashMap;

public class k {
    private static final HashMap<String, Object> values = new HashMap<String, Object>();

    public static Object a(String key) {
        return values.get(key);
    }

    public static void a(String key, Object value) {
        values.put(key, value);
    }
}
