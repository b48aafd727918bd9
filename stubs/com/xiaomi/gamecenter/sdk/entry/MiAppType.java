/*
 * Stand-in for the Xiaomi game SDK (a sign-in and billing service): the kind of game.
 */
package com.xiaomi.gamecenter.sdk.entry;

public enum MiAppType {
    online,
    offline
}
