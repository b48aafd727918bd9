package com.tencent.txcopyrightedmedia.impl.utils;

import java.net.URLEncoder;

public final class BgmMidiResource extends MediaRequest {

    public String midiId;
    @Override
    public String getUrl() {
        return "txcm://bgmMidi/" + URLEncoder.encode(getResourceId()) + "/" + URLEncoder.encode(getSubResourceId()) + "/default";
    }

    @Override
    public String getName() {
        return midiId;
    }

    /**
     * The midi id is only used as the name; the url is built from the resource ids.
     */
    public BgmMidiResource(FetchOptions options, String midiId) {
        super(options);
        this.midiId = midiId;
    }
}
