/*
 * Stand-in for the Adobe AIR runtime's Java API (FREExtension): the entry point the runtime creates
 * from the extension descriptor; it asks it for a context with createContext.
 */
package com.adobe.fre;

public interface FREExtension {
    FREContext createContext(String contextType);

    void dispose();

    void initialize();
}
