/*
 * Stand-in for Tencent's copyrighted-media SDK (com.tencent.txcopyrightedmedia), a plain one: the
 * settings of a music request, passed on as their text.
 */
package com.tencent.txcopyrightedmedia;

public class TXCMMusicExtParams {
    private String bitrateDefinition = "";
    private int clipType;

    public void setBitrateDefinition(String bitrateDefinition) {
        this.bitrateDefinition = bitrateDefinition;
    }

    public void setClipType(int clipType) {
        this.clipType = clipType;
    }

    @Override
    public String toString() {
        return "{\"BitrateDefinition\":\"" + bitrateDefinition + "\",\"ClipType\":" + clipType + "}";
    }
}
