/*
 * Media request addressed directly by path, which serves as both URL and name; getBytes returns
 * the data field of getContent()'s result.
 */
package com.tencent.txcopyrightedmedia.impl.utils;

public final class RawMediaResource extends MediaRequest {
    public String path;

    @Override
    public String getUrl() {
        return path;
    }

    @Override
    public String getName() {
        return path;
    }


    @Override
    public byte[] getBytes() {
        return getContent().data;
    }

    protected RawMediaResource() {
        super(null);
    }
}
