/*
 * Stand-in for the Adobe AIR runtime's Java API (FREFunction): a native function that ActionScript
 * calls by name through ExtensionContext.call; the host calls call(context, args).
 */
package com.adobe.fre;

public interface FREFunction {
    FREObject call(FREContext context, FREObject[] args);
}
