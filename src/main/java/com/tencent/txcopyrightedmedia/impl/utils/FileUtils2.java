/*
 * Static file helpers used by the licence code: reading a text asset or disk file into one string,
 * copying streams, writing bytes to a path, and checking that a path is an existing regular file.
 * readAssetText and writeBytes swallow I/O errors and return quietly. copyStream lets IOException
 * propagate, and readTextFile wraps it in a RuntimeException, so callers must be ready for that.
 */
package com.tencent.txcopyrightedmedia.impl.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public final class FileUtils2 {

    /**
     * 读取assets中的文本文件
     */
    public static String readAssetText(Context context, String fileName) {
        InputStream is = null;
        String fileContext = "";

        try {
            is = context.getAssets().open(fileName);
            // The buffer is sized from available() and filled by a single read call.
            int size = is.available();
            byte[] buffer = new byte[size];
            int l = is.read(buffer);
            // An empty asset or a failed read leaves the result as the empty string; the stream is
            // closed here as well as in finally.
            if (l > 0) {
                is.close();
                fileContext = new String(buffer, "utf-8");
            }
        } catch (IOException e) {
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
        return fileContext;
    }

    /**
     * Copies in 1 KB chunks until read returns -1; neither stream is closed, so the caller keeps
     * ownership of both.
     */
    public static void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

    /**
     * Writes the first length bytes of data to path, appending when append is true and truncating
     * otherwise; any failure, including length larger than data.length, is caught and dropped.
     */
    public static void writeBytes(String path, byte[] data, boolean append, int length) {
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;

        try {
            File fFile = new File(path);
            fos = new FileOutputStream(fFile, append);
            bos = new BufferedOutputStream(fos);
            bos.write(data, 0, length);
        } catch (Exception exception) {
        } finally {
            // Closing the buffered stream flushes it and also closes fos, so the second close is a
            // no-op.
            try {
                if (bos != null) {
                    bos.close();
                }

                if (fos != null) {
                    fos.close();
                }
            } catch (Exception ignored) {
            }
        }
    }

    public static boolean isExistingFile(String path) {
        // Null or empty paths count as missing; directories are rejected by isFile below.
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        return file.exists() && file.isFile();
    }

    //读取文本文件
    public static String readTextFile(String filePath) {
        // Returns null when the path is not a regular file; otherwise lines are joined with no
        // separator in the platform default charset, so "a\nb" comes back as "ab".
        File txtFile = new File(filePath);
        StringBuilder txtStringBuilder = new StringBuilder("");
        if (!txtFile.isFile()) {
            return null;
        }

        BufferedReader reader = null;
        String line;
        try {
            InputStreamReader streamReader = new InputStreamReader(new FileInputStream(txtFile));
            reader = new BufferedReader(streamReader);
            while ((line = reader.readLine()) != null) {
                txtStringBuilder.append(line);
            }
            reader.close();
        } catch (IOException e) {
            throw new RuntimeException("IOException occurred. ", e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    throw new RuntimeException("IOException occurred. ", e);
                }
            }
        }
        return txtStringBuilder.toString();
    }
}
