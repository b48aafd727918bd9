/*
 * Stand-in for the Adobe AIR runtime's Java API (FREObject): an ActionScript value handed to a
 * native function. Only strings are carried here; the host makes one with newObject(String).
 */
package com.adobe.fre;

public class FREObject {

    private final String value;

    private FREObject(String value) {
        this.value = value;
    }

    /** Host side, as in the runtime's API: an ActionScript String holding this value. */
    public static FREObject newObject(String value) {
        return new FREObject(value);
    }

    /** The value as a String; fails as the runtime does when the ActionScript value is null. */
    public String getAsString() {
        if (value == null) {
            throw new IllegalStateException("FREObject holds null, not a String");
        }
        return value;
    }
}
