/*
 * Stand-in for the Xiaomi game SDK (a sign-in and billing service): the payment result listener.
 */
package com.xiaomi.gamecenter.sdk;

public interface OnPayProcessListener {
    void finishPayProcess(int code);
}
