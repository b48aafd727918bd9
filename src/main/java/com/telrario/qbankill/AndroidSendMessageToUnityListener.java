/*
 * Callback contract that receives two strings: a game object name and a method name.
 */
package com.telrario.qbankill;

public interface AndroidSendMessageToUnityListener {
    void OnCallback(String gameobject, String method);
}
