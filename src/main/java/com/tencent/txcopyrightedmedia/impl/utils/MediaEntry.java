/*
 * Media request built with null options whose name and URL are both the stored name; info holds
 * its resource info.
 */
package com.tencent.txcopyrightedmedia.impl.utils;

public final class MediaEntry extends MediaRequest {
    public ResourceInfo info;
    public String name;

    protected MediaEntry() {
        super(null);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getUrl() {
        return name;
    }
}
