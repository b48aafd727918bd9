/*
 * Stand-in for Tencent's copyrighted-media SDK (com.tencent.txcopyrightedmedia), a plain one: a song
 * scorer's settings: the PCM format and the lyric and note files.
 */
package com.tencent.txcopyrightedmedia;

public class TXSongScoreConfig {
    public int sampleRate;
    public int channel;
    public String lyricFilePath;
    public String noteFilePath;
}
