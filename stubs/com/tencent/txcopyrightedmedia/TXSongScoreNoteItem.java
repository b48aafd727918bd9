/*
 * Stand-in for Tencent's copyrighted-media SDK (com.tencent.txcopyrightedmedia), a plain one: one
 * note of a song, times in ms.
 */
package com.tencent.txcopyrightedmedia;

public class TXSongScoreNoteItem {
    public int startTime;
    public int endTime;
    public int duration;
    public int noteHeight;
}
