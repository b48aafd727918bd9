/*
 * Stand-in for Tencent's TRTC SDK audio effects (com.tencent.liteav.audio), a plain one: no sound is
 * decoded or played, and every music file counts as LENGTH_MS long. A music plays on the SDK's clock
 * from its start time to its end time (the file's end when none is given), and the observer set for
 * its id hears on the main thread what the SDK reports: onStart, onPlayProgress each second while
 * playing, and onComplete at the end. Pausing holds the position. Voice changer, reverb, volumes,
 * pitch and ear monitor settings are taken and not used.
 */
package com.tencent.liteav.audio;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

public class TXAudioEffectManager {

    private static final long LENGTH_MS = 5000;
    private static final long PROGRESS_MS = 1000;

    public enum TXVoiceChangerType {
        TXLiveVoiceChangerType_0, TXLiveVoiceChangerType_1, TXLiveVoiceChangerType_2, TXLiveVoiceChangerType_3,
        TXLiveVoiceChangerType_8, TXLiveVoiceChangerType_10, TXLiveVoiceChangerType_11
    }

    public enum TXVoiceReverbType {
        TXLiveVoiceReverbType_0, TXLiveVoiceReverbType_1, TXLiveVoiceReverbType_2, TXLiveVoiceReverbType_3,
        TXLiveVoiceReverbType_4, TXLiveVoiceReverbType_5, TXLiveVoiceReverbType_6, TXLiveVoiceReverbType_7,
        TXLiveVoiceReverbType_8, TXLiveVoiceReverbType_9, TXLiveVoiceReverbType_10, TXLiveVoiceReverbType_11
    }

    public interface TXMusicPlayObserver {
        void onStart(int id, int errCode);

        void onPlayProgress(int id, long curPtsMS, long durationMS);

        void onComplete(int id, int errCode);
    }

    public static class AudioMusicParam {
        public int id;
        public String path;
        public int loopCount;
        public boolean publish;
        public long startTimeMS;
        public long endTimeMS;

        public AudioMusicParam(int id, String path) {
            this.id = id;
            this.path = path;
        }
    }

    /** A playing music: its position grows with the clock unless paused. */
    private final class Music implements Runnable {
        final int id;
        final long endMs;
        long positionMs;
        long resumedAt = SystemClock.uptimeMillis();
        boolean paused;

        /**
         * loopCount and publish are ignored, so a music plays once. The SDK repeats it loopCount
         * more times.
         */
        Music(AudioMusicParam param) {
            id = param.id;
            endMs = param.endTimeMS > 0 ? Math.min(param.endTimeMS, LENGTH_MS) : LENGTH_MS;
            positionMs = Math.min(param.startTimeMS, endMs);
        }

        long position() {
            return paused ? positionMs : Math.min(endMs, positionMs + SystemClock.uptimeMillis() - resumedAt);
        }

        void schedule() {
            mainThread.postDelayed(this, Math.min(PROGRESS_MS, endMs - position()));
        }

        @Override
        public void run() {
            tick(this);
        }
    }

    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private final Map<Integer, TXMusicPlayObserver> observers = new HashMap<>();
    private final Map<Integer, Music> musics = new HashMap<>();

    public synchronized void setMusicObserver(int id, TXMusicPlayObserver observer) {
        if (observer == null) {
            observers.remove(id);
        } else {
            observers.put(id, observer);
        }
    }

    public synchronized boolean startPlayMusic(AudioMusicParam param) {
        stopPlayMusic(param.id);
        Music music = new Music(param);
        musics.put(music.id, music);
        mainThread.post(() -> {
            TXMusicPlayObserver observer = playingObserver(music);
            if (observer != null) {
                observer.onStart(music.id, 0);
            }
        });
        music.schedule();
        return true;
    }

    public synchronized void pausePlayMusic(int id) {
        Music music = musics.get(id);
        if (music != null && !music.paused) {
            music.positionMs = music.position();
            music.paused = true;
            mainThread.removeCallbacks(music);
        }
    }

    public synchronized void resumePlayMusic(int id) {
        Music music = musics.get(id);
        if (music != null && music.paused) {
            music.paused = false;
            music.resumedAt = SystemClock.uptimeMillis();
            music.schedule();
        }
    }

    public synchronized void stopPlayMusic(int id) {
        Music music = musics.remove(id);
        if (music != null) {
            mainThread.removeCallbacks(music);
        }
    }

    public synchronized long getMusicCurrentPosInMS(int id) {
        Music music = musics.get(id);
        return music == null ? 0 : music.position();
    }

    public long getMusicDurationInMS(String path) {
        return LENGTH_MS;
    }

    public void setAllMusicVolume(int volume) {
    }

    public void setMusicPlayoutVolume(int id, int volume) {
    }

    public void setMusicPublishVolume(int id, int volume) {
    }

    public void setMusicPitch(int id, float pitch) {
    }

    public void setVoiceChangerType(TXVoiceChangerType type) {
    }

    public void setVoiceReverbType(TXVoiceReverbType type) {
    }

    public void enableVoiceEarMonitor(boolean enable) {
    }

    public void setVoiceEarMonitorVolume(int volume) {
    }

    private synchronized TXMusicPlayObserver playingObserver(Music music) {
        return musics.get(music.id) == music ? observers.get(music.id) : null;
    }

    /** Reports the progress each second, or the end once reached. */
    private void tick(Music music) {
        TXMusicPlayObserver observer;
        long position;
        synchronized (this) {
            if (musics.get(music.id) != music || music.paused) {
                return;
            }
            observer = observers.get(music.id);
            position = music.position();
            if (position >= music.endMs) {
                musics.remove(music.id);
            } else {
                music.schedule();
            }
        }
        if (observer == null) {
            return;
        }
        if (position >= music.endMs) {
            observer.onComplete(music.id, 0);
        } else {
            observer.onPlayProgress(music.id, position, LENGTH_MS);
        }
    }
}
