/*
 * Builds and parses the framed byte packets of a file-transfer socket protocol and holds the
 * session state shared with its callers. Outgoing frames start with two fixed header bytes and a
 * type byte; most then carry a 4-byte big-endian length and a payload, which getJsonStr reads back
 * from offset 7. Download packets use a different layout: a 2-byte length, a JSON header, then
 * file bytes. getDownloadJsonStr appends those bytes to a file part by part, and the helpers below
 * convert between integers and bytes, hash, and write files.
 */
package com.telrario.qbankill;

import android.os.Build;
import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so the sync keys, upload list and caches are one shared copy per
 * process; of these, only downloadSyncKey is written in this class.
 */
public class OSSConst {

    /**
     * Every frame built here starts with these two bytes, followed by a type byte at offset 2.
     */
    public static byte PACEAGE_HEADER1 = 0x5c;
    public static byte PACEAGE_HEADER2 = 0x74;
    public static byte PACEAGE_TYPE_CLIENT_REQUEST_GET_SYNCKEY = 0x00;
    public static byte PACEAGE_TYPE_CLIENT_REQUEST_SEND_FILE = 0x01;
    public static byte PACEAGE_TYPE_CLIENT_SEND_FILE_PART = 0x02;
    public static byte PACEAGE_TYPE_CLIENT_REQUEST_GET_FILE = 0x03;
    public static byte PACEAGE_TYPE_CLIENT_REQUEST_DELETE_FILE = 0x04;
    //Server Header
    public static byte PACEAGE_TYPE_SERVER_SEND_SYNCKEY = 0x00;
    public static byte PACEAGE_TYPE_SERVER_ACCEPT_RECEIVE_FILE = 0x01;
    public static byte PACEAGE_TYPE_SERVER_REFUSE_RECEIVE_FILE = 0x02;
    public static byte PACEAGE_TYPE_SERVER_RECEIVE_FILE_PART = 0x03;
    public static byte PACEAGE_TYPE_SERVER_REFUSE_SEND_FILE = 0x04;
    public static byte PACEAGE_TYPE_SERVER_SEND_FILE = 0x05;
    public static byte PACEAGE_TYPE_SERVER_REFUSE_CLIENT_SEND_FILE = 0x06;
    public static byte PACEAGE_TYPE_SERVER_RECEIVE_FILE_COMPLETE = 0x09;
    public static byte PACEAGE_TYPE_SERVER_RECEIVE_FILE_PROGRESS = 0x0a;
    public static byte PACEAGE_TYPE_SERVER_DELETE_FILE_COMPLETE = 0x0b;

    /**
     * Refusal codes whose string forms "-1" to "-10" are the keys that getReason maps to messages.
     */
    public static byte REFUSE_REASON_SYNCKEY_ERROR = -1;
    public static byte REFUSE_REASON_SECRETKEY_ERROR = -2;
    public static byte REFUSE_REASON_FILE_FOMART_ERROR = -3;
    public static byte REFUSE_REASON_FILE_SIZE_ERROR = -4;
    public static byte REFUSE_REASON_FILE_MD5_EXIST_ERROR = -5;
    public static byte REFUSE_REASON_NO_ACCEPT_UPLOAD_FILE_ERROR = -6;
    public static byte REFUSE_REASON_NO_FOUND_SEND_FILE_ERROR = -7;
    public static byte REFUSE_REASON_SEND_FILE_PART_MD5_ERROR = -8;
    public static byte REFUSE_REASON_SAVE_FILE_PART_ERROR = -9;
    public static byte REFUSE_REASON_REQUEST_SAVE_FILE_UNKNOWN_ERROR = -10;

    public static byte PACEAGE_TYPE_HEART_BEAT = (byte)0xff;
    /**
     * 50 * 16 * 1024 = 819200 bytes; getFileMd5 uses this as its read-buffer size.
     */
    public static int PACEAGE_MAX_FILE_LENGTH = 50 * 16 * 1024;
    public static String secretKey = "XXXXXXXXXX";
    public static String uploadSyncKey = "";
    public static String downloadSyncKey = "";
    public static JSONArray uploadJsonArray = new JSONArray();
    public static Boolean isUploadingFlg = false;
    public static byte[] uploadCacheBytes = null;
    public static byte[] downloadCacheBytes = null;
    public static JSONObject videoErrorObj = null;
    public static String packageTail = "</OSSSocketPackageOver>";
    public static String MEDIA_CACHE_LIST_FILE_NAME = "MediaCacheListFile";
    public static String MEDIA_CACHE_DATE_FILE_NAME = "MediaCacheDateFile";

    public static int EXPIRED_FILE_DATE = 90;

    /**
     * Looks up the decimal string of a refusal code and returns its fixed message; any other
     * string gives "". A null argument throws, because equals is called on it.
     */
    public static String getReason(String reason){
        String returnStr = "";
        if(reason.equals("-1")){
            returnStr = "因为同步Id不一致导致拒绝接受文件";
        }else if(reason.equals("-2")){
            returnStr = "因为上传文件签名不一致导致拒绝接受文件";
        }else if(reason.equals("-3")){
            returnStr = "因为上传文件格式不允许导致拒绝接受文件";
        }
        else if(reason.equals("-4")){
            returnStr = "因为上传文件超出规定大小导致拒绝接受文件";
        }
        else if(reason.equals("-5")){
            returnStr = "因为上传文件的md5在服务器已经存在导致拒绝接受文件";
        }
        else if(reason.equals("-6")){
            returnStr = "因为当前Sesson中没有可允许上传文件的信息导致拒绝接受文件";
        }
        else if(reason.equals("-7")){
            returnStr = "因为当前文件不存在导致拒绝发送文件";
        }else if(reason.equals("-8")){
            returnStr = "上传该部分文件的MD5跟传上来的md5不一致";
        }else if(reason.equals("-9")){
            returnStr = "保存该部分文件是出错导致拒绝上传";
        }else if(reason.equals("-10")){
            returnStr = "请求保存文件出现未知错误导致拒绝上传";
        }
        return returnStr;
    }

    /**
     * Reads the 4-byte big-endian length at offsets 3 to 6 and decodes that many bytes from offset
     * 7 with the platform charset. For example, the 8-byte sync-key request gives length 1 and
     * decodes one byte. Returns "" if the array is shorter than 7 + length. Arrays shorter than 7
     * bytes throw from the first copy.
     */
    public static String getJsonStr(byte[] bytes){
        String jsonStr = "";
        byte[] lengthBytes = new byte[4];
        System.arraycopy(bytes, 3, lengthBytes, 0, 4);
        int contentLength = byte2int(lengthBytes);
        byte[] contentBytes = new byte[contentLength];
        if(bytes.length >= (3 + contentLength + 4)){
            System.arraycopy(bytes, 7, contentBytes, 0, contentLength);
            String contentStr = new String(contentBytes);
            jsonStr = contentStr;
        }
        return jsonStr;
    }

    /**
     * Same parsing as getJsonStr: the length is at offsets 3 to 6, the payload starts at 7, and ""
     * is returned when the array is too short.
     */
    public static String getJsonStrMina(byte[] bytes) {
        String jsonStr = "";
        byte[] lengthBytes = new byte[4];
        System.arraycopy(bytes, 3, lengthBytes, 0, 4);
        int contentLength = byte2int(lengthBytes);
        byte[] contentBytes = new byte[contentLength];
        if (bytes.length >= (3 + contentLength + 4)) {
            System.arraycopy(bytes, 7, contentBytes, 0, contentLength);
            String contentStr = new String(contentBytes);
            jsonStr = contentStr;
        }
        return jsonStr;
    }

    /**
     * Parses one download part laid out as a 2-byte big-endian header length, the JSON header, and
     * then raw file bytes. The header must contain partCount, partId, synckey and
     * expansionContent. expansionContent is parsed again as JSON and becomes the returned object,
     * which must hold type and url. If a key is missing, the JSONException handler returns null,
     * but downloadSyncKey may already have been updated.
     */
    public static JSONObject getDownloadJsonStr(byte[] bytes){
        JSONObject downloadJsonObj = null;
        int packageLength = bytes.length;
        int packageHeadLength = 2;
        byte[] lengthBytes = new byte[packageHeadLength];
        System.arraycopy(bytes, 0, lengthBytes, 0, packageHeadLength);
        // Read as a signed short, so header lengths from 0x8000 upward come out negative.
        short contentLength = byte2short(lengthBytes);
        byte[] contentBytes = new byte[contentLength];
        if(bytes.length >= (packageHeadLength + contentLength)){
            System.arraycopy(bytes, packageHeadLength, contentBytes, 0, contentLength);
            String contentStr = new String(contentBytes);
            // Everything after the JSON header is file data for this part.
            byte[] fileBytes = new byte[packageLength - contentLength - packageHeadLength];
            System.arraycopy(bytes, (packageHeadLength + contentLength), fileBytes, 0, (packageLength - contentLength - packageHeadLength));
            try {
                JSONObject contentObj = new JSONObject(contentStr);
                String partCount = contentObj.getString("partCount");
                String partId = contentObj.getString("partId");
                downloadSyncKey = contentObj.getString("synckey");
                JSONObject contObj = new JSONObject(contentObj.getString("expansionContent"));
                downloadJsonObj = contObj;
                contObj.put("expansionContent", contentObj.getString("expansionContent"));
                String type = contObj.getString("type");
                String url = contObj.getString("url");
                String fileName = "";
                // Only these four types get an extension. For any other type fileName stays "", so
                // fileFullUrl equals the folder itself, and isInsideFolder rejects it.
                if(type.equals("Audio")){
                    fileName =url +".mp3";
                }else if(type.equals("Picture") || type.equals("VideoPicture")){
                    fileName =url +".jpg";
                }else if(type.equals("Video")){
                    fileName =url +".mp4";
                }
                String fileUrl = "";
                if (Build.VERSION.SDK_INT >= 30) {
                    fileUrl = AppConst.MAIN_ACTIVITY.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()+"/";
                } else {
                    fileUrl = AppConst.MAIN_ACTIVITY.getSystemTimeString();
                }

                String fileFullUrl = fileUrl + fileName;
                // Refuses a url that resolves outside the download folder, for example one
                // containing "../". The method then returns null without writing anything.
                if(!isInsideFolder(fileUrl, fileFullUrl)){
                    return null;
                }
                // The first part deletes any earlier copy. Later parts are appended by writeFile,
                // so the parts must arrive in order starting from "1".
                if(partId.equals("1")){
                    File targetFile = new File(fileFullUrl);
                    if(targetFile.exists()){
                        targetFile.delete();
                    }
                }
                if(!writeFile(fileBytes, fileFullUrl)){
                    return null;
                }
                // Compared as strings, so "3" and "03" do not match. Only the final part adds
                // completeFlg true and dir. Other parts instead echo their part counters so the
                // caller can track progress.
                if(partId.equals(partCount)){
                    contObj.put("completeFlg", true);
                    contObj.put("dir",fileUrl);
                }else{
                    contObj.put("completeFlg", false);
                    contObj.put("partCount", partCount);
                    contObj.put("partId", partId);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                downloadJsonObj = null;
            }
        }
        return downloadJsonObj;
    }

    /**
     * Canonical paths resolve "..", "." and symbolic links before the prefix test. An empty folder
     * means the current directory. The trailing separator keeps "/x/dl2/a" from counting as inside
     * "/x/dl". If the target equals the folder itself, the result is false. Any IOException also
     * gives false.
     */
    private static boolean isInsideFolder(String folder, String filePath) {
        try {
            String base = new File(folder.isEmpty() ? "." : folder).getCanonicalPath();
            String target = new File(filePath).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Combines the first two bytes big-endian: {0x01, 0x02} gives 0x0102 = 258. The & 0xff stops
     * sign extension of negative bytes.
     */
    public static short byte2short(byte[] bytes){
        short sh = 0;
        for(int i = 0; i < 2; ++i){
            sh <<= 8;
            sh |= bytes[i] & 0xff;
        }
        return sh;
    }

    /**
     * Big-endian: {0x00, 0x00, 0x01, 0x00} gives 256. Values with the top bit set come out
     * negative.
     */
    public static int byte2int(byte[] res) {
        int value = 0;
        for(int i = 0; i < 4; ++i){
            value |= (res[i] & 0xff) << (24 - i * 8);
        }
        return value;
    }

    /**
     * Writes two lowercase hex digits per byte, padding with a leading zero: {0x0f, 0xa0} gives
     * "0fa0". A null or empty array gives null, not "".
     */
    public static String bytesToHexString(byte[] bArray) {
        StringBuilder sb = new StringBuilder("");
        if (bArray == null || bArray.length <= 0) {
            return null;
        }
        for (int i = 0; i < bArray.length; i++) {
            String sTemp = Integer.toHexString(bArray[i] & 0xFF);
            if (sTemp.length() < 2)
                sb.append(0);
            sb.append(sTemp);
        }
        return sb.toString();
    }

    /**
     * HMAC structure over the Sha1 digest of getDigestOfBytes. The key is hashed first if longer
     * than 64 characters, then zero-padded to a 64-byte block. The block is XORed with 0x36 for
     * the inner pad and 0x5c for the outer pad. The result is digest(outer pad + digest(inner pad
     * + value)). Strings are converted with the platform charset.
     */
    public static byte[] getHmacSHA1(String value, String key) {
        byte[] bytes = null;
        int blocksize = 64;
        byte[] opad = new byte[blocksize];
        byte[] ipad = new byte[blocksize];
        byte[] keyb = new byte[blocksize];
        byte[] valueb = null;
        int keylen = key.length();

        Sha1 sha1 = new Sha1();
        if (key.length() > 64) {

            byte[] keybytes = sha1.getDigestOfBytes(key.getBytes());
            keylen = keybytes.length;
            for (int i = 0; i < keylen; i++) {
                keyb[i] = keybytes[i];
            }

        } else {
            byte[] keybytes = key.getBytes();
            for (int i = 0; i < keybytes.length; i++) {
                keyb[i] = keybytes[i];
            }
        }

        for (int i = keylen; i < blocksize; i++) {
            keyb[i] = 0;
        }

        for (int i = 0; i < blocksize; i++) {
            ipad[i] = (byte) (keyb[i] ^ 0x36);
            opad[i] = (byte) (keyb[i] ^ 0x5c);
        }

        byte[] valuebytes = value.getBytes();
        valueb = join(opad, sha1.getDigestOfBytes(join(ipad, valuebytes)));

        bytes = sha1.getDigestOfBytes(valueb);
        return bytes;
    }

    /**
     * Returns a new array with byteone followed by bytetwo. Neither input is modified.
     */
    public static byte[] join(byte[] byteone, byte[] bytetwo) {
        byte[] bytethree = new byte[byteone.length + bytetwo.length];
        for (int i = 0; i < byteone.length; i++) {
            bytethree[i] = byteone[i];
        }
        for (int i = 0; i < bytetwo.length; i++) {
            bytethree[byteone.length + i] = bytetwo[i];
        }
        return bytethree;
    }


    /**
     * Same concatenation as join, done with System.arraycopy. The frame builders below chain it to
     * add header, length and payload in order.
     */
    public static byte[] byteMerger(byte[] bytesHead, byte[] bytesBody) {
        byte[] result = new byte[bytesHead.length + bytesBody.length];
        System.arraycopy(bytesHead, 0, result, 0, bytesHead.length);
        System.arraycopy(bytesBody, 0, result, bytesHead.length, bytesBody.length);
        return result;
    }


    /**
     * Streams the file through MD5 in 819200-byte chunks, so large files are never held whole in
     * memory. Returns "" for a null or missing file and for any read error. The finally block
     * closes the file on every path.
     */
    public static String getFileMd5(File file){
        MessageDigest digest = null;
        RandomAccessFile in = null;

        try {
            digest = MessageDigest.getInstance("MD5");
            in = null;

            if (file == null) {
                return "";
            } else if (!file.exists()) {
                return "";
            }

            in = new RandomAccessFile(file, "r");
            byte[] dataBytes = new byte[PACEAGE_MAX_FILE_LENGTH];

            int len = 0;

            while ((len = in.read(dataBytes)) != -1) {
                digest.update(dataBytes, 0, len);
            }

            // The signum 1 makes the digest a positive number. toString(16) then drops leading
            // zero digits, so a digest starting 0x0a gives only 31 characters; the loop below
            // restores 32.
            BigInteger bigInt = new BigInteger(1, digest.digest());
            String md5 = bigInt.toString(16);

            // left-pad with zeros to 32 hex digits
            while (md5.length() < 32) {
                md5 = "0" + md5;
            }
            return md5;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if(in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Replaces any existing file with exactly these bytes and returns the path string, or "" if
     * any step throws. From API 30 the folder is the app's external Downloads directory, joined
     * with "/". Otherwise the folder string is concatenated directly with the name, while the File
     * itself is built from the separate folder and name.
     */
    public static String createFileWithByte(byte[] bytes, String imageName) {
        String fileName = imageName;
        String fullName = "";// 文件名

        if (Build.VERSION.SDK_INT >= 30) {
            String fileUrl = AppConst.MAIN_ACTIVITY.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();// 文件目录
            fullName = fileUrl + "/" + fileName;
            File filecontent = new File(fileUrl, fileName);
            BufferedOutputStream bos = null;
            FileOutputStream fos = null;
            try {
                if (filecontent.exists()) {
                    filecontent.delete();
                }
                filecontent.createNewFile();
                fos = new FileOutputStream(filecontent);
                bos = new BufferedOutputStream(fos);
                bos.write(bytes);
                bos.flush();
            } catch (Exception e) {
                e.printStackTrace();
                fullName = "";
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (bos != null) {
                    try {
                        bos.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            String fileUrl = AppConst.MAIN_ACTIVITY.getSystemTimeString();
            fullName = fileUrl + fileName;
            File filecontent = new File(fileUrl, fileName);
            BufferedOutputStream bos = null;
            FileOutputStream fos = null;
            try {
                if (filecontent.exists()) {
                    filecontent.delete();
                }
                filecontent.createNewFile();
                fos = new FileOutputStream(filecontent);
                bos = new BufferedOutputStream(fos);
                bos.write(bytes);
                bos.flush();
            } catch (Exception e) {
                e.printStackTrace();
                fullName = "";
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (bos != null) {
                    try {
                        bos.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return fullName;
    }

    /**
     * Opens the file in "rw" mode, which creates it if missing, and seeks to its end, so every
     * call appends. getDownloadJsonStr relies on this to assemble parts in arrival order. Returns
     * false instead of throwing on any failure.
     */
    public static boolean writeFile(byte[] bytes, String filePath) {
        try (RandomAccessFile raf = new RandomAccessFile(filePath,"rw")) {
            raf.seek(raf.length());
            raf.write(bytes);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The length is read once before the loop because each remove(0) shrinks the array. Removing
     * index 0 size times empties it.
     */
    public static void clearJsonArray(JSONArray jsonArray){
        int size = jsonArray.length();
        for(int i=0;i < size ;i++) {
            jsonArray.remove(0);
        }

    }

    /**
     * The heartbeat is the smallest frame: header bytes plus type 0xff, with no length field or
     * payload.
     */
    public static byte[] buildActiveMessage(){
        byte[] packageBytes = new byte[3];
        packageBytes[0] = PACEAGE_HEADER1;
        packageBytes[1] = PACEAGE_HEADER2;
        packageBytes[2] = PACEAGE_TYPE_HEART_BEAT;
        return packageBytes;
    }

    /**
     * 8 bytes: header, type 0x00, a 4-byte length of 1 (00 00 00 01), and one payload byte 0x00.
     * This is the layout getJsonStr reads.
     */
    public static byte[] buildGetSyncKeyMessage(){
        byte[] packageBytes = new byte[8];
        packageBytes[0] = PACEAGE_HEADER1;
        packageBytes[1] = PACEAGE_HEADER2;
        packageBytes[2] = PACEAGE_TYPE_CLIENT_REQUEST_GET_SYNCKEY;
        packageBytes[3] = 0x00;
        packageBytes[4] = 0x00;
        packageBytes[5] = 0x00;
        packageBytes[6] = 0x01;
        packageBytes[7] = 0x00;
        return packageBytes;
    }

    /**
     * Header, a 4-byte big-endian byte length of the name, then the name bytes. For "a.jpg" this
     * is 12 bytes with length field 00 00 00 05.
     */
    public static byte[] buildRequestSendFileMessage(String fileName){
        byte[] packageBytes = new byte[3];
        packageBytes[0] = PACEAGE_HEADER1;
        packageBytes[1] = PACEAGE_HEADER2;
        packageBytes[2] = PACEAGE_TYPE_CLIENT_REQUEST_SEND_FILE;


        byte[] header1 = int2ByteNew(fileName.getBytes().length);;
        byte[] contentBytes = fileName.getBytes();
        byte[] resultTemp = byteMerger(packageBytes, header1);
        byte[] resultByte = byteMerger(resultTemp, contentBytes);
        return resultByte;
    }

    /**
     * The int length counts everything after itself: 2 bytes for the name-length short, plus the
     * name and the file bytes. For a 5-byte name and 100 file bytes, that is 107, and the frame is
     * 3 + 4 + 2 + 5 + 100 = 114 bytes.
     */
    public static byte[] buildSendFileMessage(String fileName, byte[] fileBytes){
        byte[] packageBytes = new byte[3];
        packageBytes[0] = PACEAGE_HEADER1;
        packageBytes[1] = PACEAGE_HEADER2;
        packageBytes[2] = PACEAGE_TYPE_CLIENT_SEND_FILE_PART;
        byte[] header1 = int2ByteNew(fileName.getBytes().length + fileBytes.length + 2);
        // The name length goes through a string into Short.parseShort, so a name longer than 32767
        // bytes throws NumberFormatException.
        byte[] header2 = short2ByteNew(Short.parseShort(fileName.getBytes().length + "" ));
        byte[] contentBytes = fileName.getBytes();
        byte[] resultTemp = byteMerger(packageBytes, header1);
        resultTemp = byteMerger(resultTemp, header2);
        resultTemp = byteMerger(resultTemp, contentBytes);
        byte[] resultByte = byteMerger(resultTemp, fileBytes);
        return resultByte;
    }

    /**
     * Same header + 4-byte length + payload layout as the send request, with type 0x03 and the url
     * bytes.
     */
    public static byte[] buildGetFileMessage(String dataBaseMediaUrl){
        byte[] packageBytes = new byte[3];
        packageBytes[0] = PACEAGE_HEADER1;
        packageBytes[1] = PACEAGE_HEADER2;
        packageBytes[2] = PACEAGE_TYPE_CLIENT_REQUEST_GET_FILE;
        byte[] header1 = int2ByteNew(dataBaseMediaUrl.getBytes().length);
        byte[] contentBytes = dataBaseMediaUrl.getBytes();
        byte[] resultTemp = byteMerger(packageBytes, header1);
        byte[] resultByte = byteMerger(resultTemp, contentBytes);
        return resultByte;
    }

    /**
     * Identical layout to buildGetFileMessage, except for type byte 0x04.
     */
    public static byte[] buildDeleteMediaInfoMessage(String dataBaseMediaUrl){
        byte[] packageBytes = new byte[3];
        packageBytes[0] = PACEAGE_HEADER1;
        packageBytes[1] = PACEAGE_HEADER2;
        packageBytes[2] = PACEAGE_TYPE_CLIENT_REQUEST_DELETE_FILE;
        byte[] header1 = int2ByteNew(dataBaseMediaUrl.getBytes().length);
        byte[] contentBytes = dataBaseMediaUrl.getBytes();

        byte[] resultTemp = byteMerger(packageBytes, header1);
        byte[] resultByte = byteMerger(resultTemp, contentBytes);
        return resultByte;
    }

    /**
     * Big-endian, most significant byte first: 5 gives {0, 0, 0, 5}. This is the inverse of
     * byte2int.
     */
    public static byte[] int2ByteNew(int intTemp){
        byte[] b = new byte[4];
        b[0] = (byte) ((intTemp >> 24) & 0xFF);
        b[1] = (byte) ((intTemp >> 16) & 0xFF);
        b[2] = (byte) ((intTemp >> 8) & 0xFF);
        b[3] = (byte) (intTemp & 0xFF);
        return b;
    }

    /**
     * Big-endian 2-byte form; byte2short reverses it.
     */
    public static byte[] short2ByteNew(short shortTemp){
        byte[] b = new byte[2];
        b[0] = (byte) ((shortTemp >> 8) & 0xFF);
        b[1] = (byte) (shortTemp & 0xFF);
        return b;
    }
}
