/*
 * Checks OSSConst's packet builders, byte conversions, hashing helpers and download reassembly.
 * Most packets share a seven-byte header: two marker bytes, a type byte and a four-byte length
 * counting the UTF-8 bytes that follow. The packet helper builds that header to produce expected
 * values. The download test needs a running MainActivity because the download folder comes from
 * AppConst.MAIN_ACTIVITY, and closeMain destroys it after the test.
 */
package com.telrario.qbankill;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.nio.file.Files;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class OSSConstTest {

    /**
     * Set only by the download test and null otherwise, which is why closeMain checks it.
     */
    private ActivityController<MainActivity> main;

    @After
    public void closeMain() {
        if (main != null) {
            main.destroy();
        }
    }

    /**
     * Casts each int to a byte, so values above 127 such as 0xff wrap to negative bytes.
     */
    private static byte[] bytes(int... values) {
        byte[] result = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = (byte) values[i];
        }
        return result;
    }

    /**
     * The length sits in the last header byte only, so this helper fits lengths up to 255.
     */
    private static byte[] packet(int type, int length, String body) {
        return OSSConst.byteMerger(bytes(0x5c, 0x74, type, 0, 0, 0, length), body.getBytes(UTF_8));
    }

    @Test
    public void buildersFrameTheClientPackets() {
        // buildActiveMessage is only the three-byte prefix with type 0xff and no length field,
        // while the sync-key request has length 1 and a single zero body byte.
        assertArrayEquals(bytes(0x5c, 0x74, 0xff), OSSConst.buildActiveMessage());
        assertArrayEquals(bytes(0x5c, 0x74, 0x00, 0, 0, 0, 1, 0), OSSConst.buildGetSyncKeyMessage());
        assertArrayEquals(packet(0x01, 5, "a.mp3"), OSSConst.buildRequestSendFileMessage("a.mp3"));
        // length = name length field (2) + name + file bytes
        assertArrayEquals(OSSConst.byteMerger(packet(0x02, 7, ""), bytes(0, 2, 'a', 'b', 1, 2, 3)),
                OSSConst.buildSendFileMessage("ab", bytes(1, 2, 3)));
        // Get and delete frame the name the same way and differ only in the type byte.
        assertArrayEquals(packet(0x03, 8, "media/u1"), OSSConst.buildGetFileMessage("media/u1"));
        assertArrayEquals(packet(0x04, 8, "media/u1"), OSSConst.buildDeleteMediaInfoMessage("media/u1"));
    }

    private static int declaredLength(byte[] packet, int at) {
        // Reads the four length bytes starting at the given offset through byte2int.
        return OSSConst.byte2int(java.util.Arrays.copyOfRange(packet, at, at + 4));
    }

    @Test
    public void lengthsCountTheEncodedBytesOfMultibyteNames() {
        // Non-ASCII characters take several bytes each in UTF-8, so a length counted in characters
        // would fall short of the packet's real size.
        String name = "歌曲/夜曲.mp3";
        for (byte[] packet : new byte[][] {OSSConst.buildRequestSendFileMessage(name),
                OSSConst.buildGetFileMessage(name), OSSConst.buildDeleteMediaInfoMessage(name)}) {
            assertEquals(packet.length - 7, declaredLength(packet, 3));
        }
        byte[] part = OSSConst.buildSendFileMessage(name, bytes(1, 2, 3));
        assertEquals(part.length - 7, declaredLength(part, 3));
        // Inside the send-file body, the two-byte name length at offsets 7 and 8 must equal what
        // remains after the header, that field and the three file bytes, which is the encoded
        // name's byte count.
        assertEquals(part.length - 7 - 2 - 3, OSSConst.byte2short(java.util.Arrays.copyOfRange(part, 7, 9)));
    }

    @Test
    public void hmacSha1MatchesRfc2202() throws Exception {
        // getHmacSHA1 takes the data first and the key second; bytesToHexString renders the digest
        // as lowercase hex.
        assertEquals("effcdf6ae5eb2fa2d27416d5f184df9c259a7c79",
                OSSConst.bytesToHexString(OSSConst.getHmacSHA1("what do ya want for nothing?", "Jefe")));
        // A key longer than the 64-byte block is hashed first.
        String longKey = "k".repeat(80);
        // The long-key case is checked against the JDK's own Mac rather than against a fixed
        // value.
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(longKey.getBytes(UTF_8), "HmacSHA1"));
        assertArrayEquals(mac.doFinal("data".getBytes(UTF_8)), OSSConst.getHmacSHA1("data", longKey));
    }

    @Test
    public void fileMd5() throws Exception {
        File file = File.createTempFile("md5", ".txt");
        Files.write(file.toPath(), "abc".getBytes(UTF_8));
        // MD5 of "abc" as lowercase hex; once the file is deleted the helper returns an empty
        // string instead of throwing.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", OSSConst.getFileMd5(file));
        file.delete();
        assertEquals("", OSSConst.getFileMd5(file));
    }

    /**
     * Builds a downloaded part: a two-byte length, that many bytes of JSON metadata, then the raw
     * data. partCount 2 means two calls make a whole file.
     */
    private static byte[] downloadedPart(String partId, String url, String data) throws Exception {
        JSONObject expansion = new JSONObject().put("type", "Audio").put("url", url);
        byte[] json = new JSONObject().put("partCount", "2").put("partId", partId).put("synckey", "k1")
                .put("expansionContent", expansion.toString()).toString().getBytes(UTF_8);
        return OSSConst.byteMerger(OSSConst.byteMerger(OSSConst.short2ByteNew((short) json.length), json),
                data.getBytes(UTF_8));
    }

    @Test
    public void downloadWritesPartsIntoTheDownloadFolder() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        File folder = AppConst.MAIN_ACTIVITY.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        File song = new File(folder, "song1.mp3");
        // The first part must replace this stale content rather than append to it.
        Files.write(song.toPath(), "stale".getBytes(UTF_8));

        JSONObject first = OSSConst.getDownloadJsonStr(downloadedPart("1", "song1", "hello "));
        // A part before the last reports completeFlg false and stores the sync key in the static
        // downloadSyncKey.
        assertFalse(first.getBoolean("completeFlg"));
        assertEquals("1", first.getString("partId"));
        assertEquals("k1", OSSConst.downloadSyncKey);
        JSONObject last = OSSConst.getDownloadJsonStr(downloadedPart("2", "song1", "world"));
        assertTrue(last.getBoolean("completeFlg"));
        // The last part sets completeFlg and reports the folder with a trailing slash; the file,
        // named from the url with .mp3 added, holds both parts' data in order.
        assertEquals(folder.getAbsolutePath() + "/", last.getString("dir"));
        assertEquals("hello world", new String(Files.readAllBytes(song.toPath()), UTF_8));

        // A url that climbs out of the download folder is refused with null, and nothing is
        // written beside the folder.
        assertNull(OSSConst.getDownloadJsonStr(downloadedPart("1", "../escaped", "x")));
        assertFalse(new File(folder.getParentFile(), "escaped.mp3").exists());
    }

    @Test
    public void refusalReasons() {
        // getReason maps refusal codes to fixed messages and returns an empty string for a code
        // with none, such as "0".
        assertEquals("因为同步Id不一致导致拒绝接受文件", OSSConst.getReason("-1"));
        assertEquals("请求保存文件出现未知错误导致拒绝上传", OSSConst.getReason("-10"));
        assertEquals("", OSSConst.getReason("0"));
    }
}
