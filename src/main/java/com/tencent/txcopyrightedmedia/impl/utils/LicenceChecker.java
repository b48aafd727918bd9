/*
 * Loads and verifies an app licence through a single process-wide instance. An envelope is JSON
 * holding appId, a Base64 encryptedLicense and its signature: the signature is checked over the
 * encrypted bytes with the embedded RSA key, the payload is AES-CBC decrypted with the
 * LicenceFile's aesKey, and its appData list must hold an unexpired entry for this package with a
 * positive feature. checkLicence tries the bundled asset, then the copy cached under
 * files/liteav/licence, and can wait on lock for a download listener before retrying. Results are
 * 0 for success or a negative code.
 */
package com.tencent.txcopyrightedmedia.impl.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import java.io.File;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 证书检查
 */
public final class LicenceChecker {

    /**
     * Monitor shared with LicenceDownloadListener; checkDone is read and written only while
     * holding it, in checkLicence and onFinished.
     */
    final Object lock = new Object();
    boolean checkDone = false;
    public Context context;
    /**
     * Set from the envelope's appId by parseLicenceJson (0 if the key is absent); -1 means no
     * envelope has been parsed yet.
     */
    public int appId = -1;
    /**
     * The one licence this checker tracks; downloads write its .tmp name first and rename it over
     * fileName once verified.
     */
    public final LicenceFile licenceFile = new LicenceFile("TXCopyrightedMedia.licence");
    /**
     * RSA public key in X.509 form as Base64 text, used only to check licence signatures.
     */
    private final String publicKey =
            "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAq4teqkW/TUruU89ElNVd\n" +
                    "KrpSL+HCITruyb6BS9mW6M4mqmxDhazDmQgMKNfsA0d2kxFucCsXTyesFNajaisk\n" +
                    "rAzVJpNGO75bQFap4jYzJYskIuas6fgIS7zSmGXgRcp6i0ZBH3pkVCXcgfLfsVCO\n" +
                    "+sN01jFhFgOC0LY2f1pJ+3jqktAlMIxy8Q9t7XwwL5/n8/Sledp7TwuRdnl2OPl3\n" +
                    "ycCTRkXtOIoRNB9vgd9XooTKiEdCXC7W9ryvtwCiAB82vEfHWXXgzhsPC13URuFy\n" +
                    "1JqbWJtTCCcfsCVxuBplhVJAQ7JsF5SMntdJDkp7rJLhprgsaim2CRjcVseNmw97\n" +
                    "bwIDAQAB";
    /**
     * Filled from the ext JSON of the matching appData entry during verification; fields stay null
     * if no matching entry has ext.
     */
    public AppInfo appInfo                      = new AppInfo();

    /**
     * Per-licence state: file names, the temp directory a download writes to, the AES key for
     * decryption, and the outcome. verified short-circuits loadLicence once set; feature stays -1
     * until a valid entry with a positive feature is found.
     */
    public static final class LicenceFile {
        public String fileName;
        public String tempFileName; //下载时使用的临时文件名，避免中间状态问题
        public String tempDir;
        public String aesKey;
        public String remark;
        public boolean downloading;
        boolean verified;
        int feature;

        //保存解析出来的内部json
        String licenceJson;


        public LicenceFile(String file) {
            fileName = file;
            tempFileName = file + ".tmp";
            tempDir = "";
            aesKey = "";
            remark = "";
            downloading = false;
            verified = false;
            feature = -1;
            licenceJson = "";
        }
    }

    /**
     * Holder idiom: the instance is built when getInstance first touches this class.
     */
    public static final class InstanceHolder {

        public static LicenceChecker getInstance() {
            return instance;
        }

        private static final LicenceChecker instance = new LicenceChecker();
    }


    private LicenceChecker() {
    }

    /**
     * 读取缓存的licence并验证
     *
     * @param licence LicenceFile对象
     * @return 0 - SUCCEED
     * < 0 - ERROR
     */
    private int loadCachedLicence(LicenceFile licence) {
        // The cached copy lives in getLicenceDir(), which needs context set; -7 means no file
        // there.
        String licencePath = getLicenceDir() + File.separator + licence.fileName;
        if (!FileUtils2.isExistingFile(licencePath)) {
            return -7;
        }

        //读取授权文件
        String licenceContent = "";
        // A RuntimeException from readTextFile is treated like an empty file and yields -8.
        try {
            licenceContent = FileUtils2.readTextFile(licencePath);
        } catch (Exception e) {
        }

        if (TextUtils.isEmpty(licenceContent)) {
            return -8;
        }

        //验证授权文件
        return parseEnvelope(licence, licenceContent);
    }

    /**
     * Tries the bundled asset before the cached copy and marks the licence verified on the first
     * success. When both fail only the cached-file code is returned. The first context passed in
     * is kept for all later calls.
     */
    private int loadLicence(LicenceFile licence, Context context) {
        if (licence.verified) {
            return 0;
        }

        if (this.context == null) {
            this.context = context;
        }

        int assetRet = loadAssetLicence(licence);
        if (assetRet == 0) {
            licence.verified = true;
            return 0;
        }

        int cachedRet = loadCachedLicence(licence);
        if (cachedRet == 0) {
            licence.verified = true;
            return 0;
        }

        return cachedRet;
    }

    /**
     * Parses yyyy-MM-dd in the default time zone to epoch millis at that day's start, or -1 if
     * unparsable, so an entry counts as expired from midnight of its end date onward.
     */
    private static long parseEndDate(String endDate) {
        long endTime;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date date = sdf.parse(endDate);
            endTime = date.getTime();
        } catch (Exception e) {
            endTime = -1;
        }
        return endTime;
    }

    /**
     * Checks the SHA256withRSA signature over the Base64-decoded encrypted bytes before
     * decrypting. Codes: -2 bad or unverifiable signature, -3 empty or failed decryption, -1
     * malformed JSON or no appData, -4 package absent, -5 no unexpired entry, -11 unexpired entry
     * without a positive feature.
     */
    private int verifyLicence(LicenceFile licence, String encryptedLicence, String signature) {
        boolean checkResult = false;
        try {
            byte[] decodedKey = Base64.decode(publicKey, Base64.DEFAULT);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            X509EncodedKeySpec pubSpecification = new X509EncodedKeySpec(decodedKey);
            PublicKey pubKey = keyFactory.generatePublic(pubSpecification);

            byte[] encryptedLicenceData = Base64.decode(encryptedLicence, Base64.DEFAULT);
            byte[] signatureBin = Base64.decode(signature, Base64.DEFAULT);
            Signature instance = Signature.getInstance("SHA256WithRSA");
            instance.initVerify(pubKey);
            instance.update(encryptedLicenceData);
            checkResult = instance.verify(signatureBin);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!checkResult) {
            return -2;
        }

        String licenceText = decryptLicence(licence, encryptedLicence);
        if (TextUtils.isEmpty(licenceText)) {
            return -3;
        }

        //包名是否存在appData内，检查endDate、feature
        boolean existPkg = false;
        boolean checkExp = false;
        boolean existFeature = false;
        // The decrypted JSON is stored even if the checks below fail.
        licence.licenceJson = licenceText;

        try {
            JSONObject object = new JSONObject(licenceText);
            JSONArray jsonArray = object.optJSONArray("appData");
            if (jsonArray == null) {
                return -1;
            }

            // Stops at the first unexpired entry for this package with a positive feature. For
            // entries [expired, unexpired feature 3], the first sets only existPkg and the second
            // sets feature 3 and breaks, giving 0. An unexpired entry with feature 0 resets
            // existFeature, so a later valid entry is still needed.
            for (int i = 0; i < jsonArray.length(); ++i) {
                JSONObject appDataJson = jsonArray.getJSONObject(i);
                String pkgName = appDataJson.optString("packageName");
                // context must already be set; loadLicence does this before any verification.
                if (pkgName.equals(context.getPackageName())) {

                    existPkg = true;

                    long endTime = parseEndDate(appDataJson.optString("endDate"));
                    // 已过期的条目不改变之前的检查结果
                    if (endTime >= 0 && endTime >= System.currentTimeMillis()) {
                        checkExp = true;

                        int feature = appDataJson.optInt("feature");
                        if (feature > 0) {
                            licence.feature = feature;
                            existFeature = true;
                        } else {
                            existFeature = false;
                        }

                        if (existFeature) {
                            String ext = appDataJson.optString("ext");
                            if (!TextUtils.isEmpty(ext)) {
                                // ext is a JSON string nested in the entry; invalid ext JSON
                                // throws and makes the whole check return -1.
                                JSONObject extJson = new JSONObject(ext);
                                appInfo.authKey = extJson.optString("AuthKey");
                                appInfo.pid = extJson.optString("Pid");
                                appInfo.appName = extJson.optString("AppName");
                            }
                            break;
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return -1;
        }

        if (!existPkg) {
            return -4;
        }

        if (!checkExp) {
            return -5;
        }

        if (!existFeature) {
            return -11;
        }

        return 0;
    }

    /**
     * Uses context directly, so loadLicence must have set it; an unreadable or empty asset gives
     * -8.
     */
    private int loadAssetLicence(LicenceFile licence) {
        //读取授权文件
        String licenceContent = FileUtils2.readAssetText(context, licence.fileName);
        if (TextUtils.isEmpty(licenceContent)) {
            return -8;
        }

        //验证授权文件
        return parseEnvelope(licence, licenceContent);
    }


    /**
     * Package-visible so the download listener can verify a fresh file the same way. appId is
     * assigned before the required encryptedLicense and signature are read, so it changes even
     * when they are missing and -1 is returned.
     */
    final int parseLicenceJson(LicenceFile licence, String licenceJson) {
        String encryptedLicence;
        String signature;
        try {
            JSONObject object = new JSONObject(licenceJson);
            appId = object.optInt("appId");
            encryptedLicence = object.getString("encryptedLicense");
            signature = object.getString("signature");
        } catch (JSONException e) {
            e.printStackTrace();
            return -1;
        }

        //验证授权文件
        return verifyLicence(licence, encryptedLicence, signature);
    }

    /**
     * Parses once only to turn non-JSON into -1; parseLicenceJson parses the text again.
     */
    private int parseEnvelope(LicenceFile licence, String envelope) {
        try {
            new JSONObject(envelope);
            return parseLicenceJson(licence, envelope);
        } catch (JSONException e) {
            return -1;
        }
    }

    //解密licence
    private static String decryptLicence(LicenceFile licence, String encrypted) {
        // Returns "" when no key is set and null when decryption fails; callers treat both as
        // empty.
        if (TextUtils.isEmpty(licence.aesKey)) {
            return "";
        }

        // Key bytes use the platform default charset and must be a valid AES key length; their
        // first 16 bytes double as the CBC IV, so the key needs at least 16 bytes.
        byte[] originKey = licence.aesKey.getBytes();
        SecretKeySpec key = new SecretKeySpec(originKey, "AES");
        byte[] iv = new byte[16];
        System.arraycopy(originKey, 0, iv, 0, 16);
        IvParameterSpec ivSpec = new IvParameterSpec(iv);

        //解码
        byte[] encodedBytes = Base64.decode(encrypted, Base64.DEFAULT);
        String decoded = null;
        //解密
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key, ivSpec);
            byte[] dec = cipher.doFinal(encodedBytes);
            decoded = new String(dec, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decoded;
    }


    //检查Licence
    public final int checkLicence(Context context, boolean downloadSync) {
        String licencePath = getLicenceDir() + File.separator + licenceFile.fileName;

        // Without downloadSync, or on success, the first load result is returned at once.
        int ret = loadLicence(licenceFile, context.getApplicationContext());
        if (!downloadSync || ret == 0) {
            return ret;
        }

        // Waits at most 4 s for onFinished to set checkDone and notify. If checkDone was already
        // set, or the wait ends without it, the first result is returned; otherwise the load is
        // retried so a newly verified licence is seen.
        synchronized (lock) {

            if (checkDone) {
                return ret;
            }

            try {
                lock.wait(4000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if (!checkDone) {
                return ret;
            }

            return loadLicence(licenceFile, context.getApplicationContext());
        }
    }


    /**
     * Creates files/liteav/licence under the app files directory if absent and returns its
     * absolute path; a failed mkdirs is not reported.
     */
    public final String getLicenceDir() {
        File ryFileDir = context.getFilesDir();
        File ryFileFolder = new File(ryFileDir + File.separator + "liteav/licence");
        if (!ryFileFolder.exists()) {
            ryFileFolder.mkdirs();
        }
        return ryFileFolder.getAbsolutePath();
    }

    /**
     * Stores lastModified in private preferences under "<fileName>.lastModified"; apply() writes
     * asynchronously. Does nothing before a context is set.
     */
    public final void saveLastModified(LicenceFile licence, String lastModified) {
        if (context == null) {
            return;
        }

        SharedPreferences sharedPreferences = context.getSharedPreferences("LicenceCheck.lastModified", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(licence.fileName + ".lastModified", lastModified);
        editor.apply();
    }

    /**
     * Credentials copied from the licence entry's ext JSON; optString gives "" for absent keys.
     */
    public static final class AppInfo {
        public String authKey;
        public String pid;
        public String appName;
    }
}
