/*
 * Stand-in for the Xiaomi game SDK (a sign-in and billing service): the exit dialog listener (the
 * SDK's own spelling).
 */
package com.xiaomi.gamecenter.sdk;

public interface OnExitListner {
    void onExit(int code);
}
