/*
 * Receiver that UnityBridge forwards typed messages and function-release requests to.
 */
package com.norrono.unitysdk;

public interface MessageCallback {
    void releaseFunction(int type);
    void sendMessageToLua(int type,String msg);
}
