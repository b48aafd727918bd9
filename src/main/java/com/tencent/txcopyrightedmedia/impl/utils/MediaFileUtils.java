/*
 * Maps media requests and track keys to files under an "AME" folder in the app's files directory,
 * with midi, subtitles and urlcache subfolders. It also writes request bytes there, reads files
 * back into memory and deletes cached files for one track or for all tracks. getCacheFile picks a
 * location by request type, saveResource writes or appends through it, and clearTrackCache removes
 * every location the path helpers build for one key. The path helpers take the files directory
 * from the application context held by TXCopyrightedMedia.instance().
 */
package com.tencent.txcopyrightedmedia.impl.utils;

import android.content.Context;

import com.tencent.txcopyrightedmedia.TXCopyrightedMedia;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public final class MediaFileUtils {

    /**
     * Hands the AME root to FileUtils.deleteFile; the midi, subtitles and urlcache locations used
     * below all sit under it.
     */
    public static void clearAllCache() {
        File root = TXCopyrightedMedia.instance().getApplicationContext().getFilesDir();
        File all = new File(root, "AME");

        FileUtils.deleteFile(all);
    }

    public static void clearTrackCache(String path) {
        File cache = getUrlCacheDir(path);
        // Entries are removed before the directory itself. list() gives null when the path is not
        // a directory, which the null check covers.
        if (cache.exists()) {
            String[] list = cache.list();
            if (list != null && list.length > 0) {
                for (String name : list) {
                    FileUtils.deleteFile(new File(cache, name));
                }
            }
        }

        FileUtils.deleteFile(cache);
        // Removes both variants of each file for the key: 0 is the plain file and 1 is the
        // "_chorus" file.
        FileUtils.deleteFile(getSubtitleFile(path, 0));
        FileUtils.deleteFile(getSubtitleFile(path, 1));
        FileUtils.deleteFile(getMidiFile(path, 0));
        FileUtils.deleteFile(getMidiFile(path, 1));
    }

    /**
     * Reads the whole file in 1024-byte chunks. A null or missing file, or a read failure, gives
     * null, while an empty file gives an empty array.
     */
    public static byte[] readFileBytes(File file) {
        if ((file != null) && file.exists()) {
            FileInputStream fin = null;
            ByteArrayOutputStream bout = null;
            byte[] buf = new byte[1024];
            int count;
            try {
                fin = new FileInputStream(file);
                bout = new ByteArrayOutputStream();
                while ((count = fin.read(buf)) != -1) {
                    bout.write(buf, 0, count);
                }
                return bout.toByteArray();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fin != null) {
                        fin.close();
                    }
                    if (bout != null) {
                        bout.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    public static File getMidiFile(String key, int part) {
        Context context = TXCopyrightedMedia.instance().getApplicationContext();
        File parentDir = context.getFilesDir();
        File cache;

        // Only part 1 selects the chorus file; any other value gives the plain key, e.g. key "k"
        // with part 1 gives AME/midi/k_chorus.
        if (part == 1) {
            cache = new File(parentDir, "AME" + File.separator + "midi" + File.separator + key + "_chorus");
        } else {
            cache = new File(parentDir, "AME" + File.separator + "midi" + File.separator + key);
        }

        return cache;
    }

    public static File getSubtitleFile(String key, int part) {
        Context context = TXCopyrightedMedia.instance().getApplicationContext();
        File parentDir = context.getFilesDir();
        File cache;

        // A file named "subtitles" followed directly by the key, inside AME, is returned whenever
        // it exists, whatever part is.
        cache = new File(parentDir, "AME" + File.separator + "subtitles" + key);
        if (cache.exists()) {
            return cache;
        }

        if (part == 1) {
            cache = new File(parentDir, "AME" + File.separator + "subtitles" + File.separator + key + "_chorus");
        } else {
            cache = new File(parentDir, "AME" + File.separator + "subtitles" + File.separator + key);
        }

        return cache;
    }


    public static void saveResource(MediaRequest req) {
        File cacheFile = MediaFileUtils.getCacheFile(req);

        if (cacheFile == null) {
            return;
        }

        // An existing file is deleted when the cache has no bytes or a zero timestamp, so the
        // write starts fresh. In every other case the parent directories are created.
        if (cacheFile.exists() && ((req.getCache().bytes == null || req.getCache().timestamp == 0))) {
            cacheFile.delete();
        }
        else if (cacheFile.getParentFile() != null){
            cacheFile.getParentFile().mkdirs();
        }

        byte[] bytes;
        int length;
        boolean append;

        // Cache bytes come first and are appended, with the cache size cast to int as the length.
        // Otherwise the request's own bytes are written without appending, with length 0 when they
        // are null.
        if (req.getCache().bytes != null) {
            bytes = req.getCache().bytes;
            length = ((int) req.getCache().size);
            append = true;
        } else {
            bytes = req.getBytes();
            length = req.getBytes() == null ? 0 : req.getBytes().length;
            append = false;
        }

        FileUtils2.writeBytes(cacheFile.getAbsolutePath(), bytes, append, length);
    }

    /**
     * Subtitle and midi requests use fixed per-key paths, with the variant choosing the chorus
     * file. Other requests get a hashed name in the key's urlcache directory.
     */
    public static File getCacheFile(MediaRequest req) {
        if (req instanceof SubtitleRequest) {
            return getSubtitleFile(req.getKey(), req.getVariant());
        } else if (req instanceof BgmMidiResource) {
            return getMidiFile(req.getKey(), req.getVariant());
        } else {
            return generateCacheFile(req);
        }
    }

    private static File getUrlCacheDir(String key) {
        Context context = TXCopyrightedMedia.instance().getApplicationContext();
        File parent = context.getFilesDir();
        File cacheDir = new File(parent, "AME" + File.separator + "urlcache" + File.separator + key + File.separator);
        return cacheDir;
    }

    /**
     * Hashing id plus suffix maps the same request to the same file each time. If hashing throws
     * or gives an empty string, a name built from the current time and a random number is used,
     * and later lookups will not find that name again.
     */
    public static File generateCacheFile(MediaRequest req) {
        try {
            String hashedId = HashUtils.hash(req.getId() + req.getSuffix());
            if (!hashedId.isEmpty()) {
                return new File(getUrlCacheDir(req.getKey()), hashedId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        double random = Math.random() * 10000;
        return new File(getUrlCacheDir(req.getKey()), System.currentTimeMillis() + "_" + random);
    }

}
