/*
 * Stand-in for Tencent's copyrighted-media SDK (com.tencent.txcopyrightedmedia), a plain one: a song
 * scorer: it compares the singer's PCM with the song's notes.
 */
package com.tencent.txcopyrightedmedia;

public interface ITXSongScore {
    void setSongScoreCallback(ITXSongScoreCallback callback);

    /** Reads the lyric and note files, then calls onMIDIScorePrepared or onMIDIScoreError. */
    void prepare();

    void process(byte[] pcm, int length, long timestampMs);

    int calculateTotalScore();

    TXSongScoreNoteItem[] getAllGrove();

    void finish();

    void destroy();
}
