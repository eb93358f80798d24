/*
 * Stand-in for the Egret engine's native interface callback: the engine calls it with the message
 * that the game script sent under the name it was registered by.
 */
package org.egret.egretframeworknative.engine;

public interface IRuntimeInterface {
    void callback(String message);
}
