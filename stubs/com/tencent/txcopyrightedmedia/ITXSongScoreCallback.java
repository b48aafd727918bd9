/*
 * Stand-in for Tencent's copyrighted-media SDK (com.tencent.txcopyrightedmedia), a plain one: what a
 * song scorer reports.
 */
package com.tencent.txcopyrightedmedia;

public interface ITXSongScoreCallback {
    void onMIDISCoreUpdate(int currentScore, int totalScore, int curIndex);

    void onMIDIScoreFinish(int[] scores, int curIndex);

    void onMIDIGroveAndHint(boolean hit, float startPitch, float curPitch, int pitch);

    void onMIDIScoreError(int code, String info);

    void onMIDIScorePrepared();
}
