/*
 * Stand-in for Tencent's copyrighted-media SDK (com.tencent.txcopyrightedmedia), a plain one: the
 * licensed music service, whose licence always refuses this app. Nothing passes it: no music is
 * preloaded (isMusicPreloaded is false, preloadMusic completes with LICENCE_REFUSED), it gives no
 * music URI, and its song scorers report onMIDIScoreError when asked to prepare. Room settings are
 * taken and not used.
 */
package com.tencent.txcopyrightedmedia;

public class TXCopyrightedMedia {

    private static final int LICENCE_REFUSED = -1;
    private static final String LICENCE_MESSAGE = "licence refused";

    private static TXCopyrightedMedia instance;

    public static synchronized TXCopyrightedMedia instance() {
        if (instance == null) {
            instance = new TXCopyrightedMedia();
        }
        return instance;
    }

    /** The URI of a preloaded music's track (0 original, 1 accompaniment): none is preloaded. */
    public static String genMusicURI(String musicId, int trackType, String bitrateDefinition) {
        return null;
    }

    public void init() {
    }

    public void destroy() {
    }

    public void setExtInfo(String key, String value) {
    }

    public void setMusicCacheMaxCount(int maxCount) {
    }

    public boolean isMusicPreloaded(String musicId, String bitrateDefinition) {
        return false;
    }

    /**
     * Both callbacks fire before this returns, on the caller's thread; the SDK reports start and
     * completion later, as loading runs.
     */
    public void preloadMusic(String musicId, String bitrateDefinition, String playToken, ITXMusicPreloadCallback callback) {
        callback.onPreloadStart(musicId, bitrateDefinition);
        callback.onPreloadComplete(musicId, bitrateDefinition, LICENCE_REFUSED, LICENCE_MESSAGE);
    }

    public ITXSongScore createSongScore(TXSongScoreConfig config) {
        return new RefusedSongScore();
    }

    private static final class RefusedSongScore implements ITXSongScore {
        private ITXSongScoreCallback callback;

        @Override
        public void setSongScoreCallback(ITXSongScoreCallback callback) {
            this.callback = callback;
        }

        @Override
        public void prepare() {
            if (callback != null) {
                callback.onMIDIScoreError(LICENCE_REFUSED, LICENCE_MESSAGE);
            }
        }

        @Override
        public void process(byte[] pcm, int length, long timestampMs) {
        }

        @Override
        public int calculateTotalScore() {
            return 0;
        }

        @Override
        public TXSongScoreNoteItem[] getAllGrove() {
            return new TXSongScoreNoteItem[0];
        }

        @Override
        public void finish() {
        }

        @Override
        public void destroy() {
        }
    }
}
