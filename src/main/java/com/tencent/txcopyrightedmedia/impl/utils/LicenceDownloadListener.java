/*
 * Handles a licence download for one LicenceChecker: verifies the downloaded temp file and
 * replaces the cached licence only when verification returns 0. On finish it sets checkDone and
 * wakes any checkLicence call waiting on the shared lock. Every callback clears the downloading
 * flag.
 */
package com.tencent.txcopyrightedmedia.impl.utils;

import android.text.TextUtils;

import java.io.File;

public final class LicenceDownloadListener
        implements DownloadListener {
    final LicenceChecker checker;
    final LicenceChecker.LicenceFile licence;

    public LicenceDownloadListener(LicenceChecker checker, LicenceChecker.LicenceFile licence) {
        this.checker = checker;
        this.licence = licence;
    }

    @Override
    public void onCancel() {
        licence.downloading = false;
    }

    @Override
    public void onDownloaded(File dataFile, String lastModified) {
        licence.downloading = false;
        if (dataFile == null) {
            return;
        }
        checker.saveLastModified(licence, lastModified);
        // Reads the path built from tempDir and tempFileName rather than dataFile itself; a
        // missing or empty file stops here.
        String licenceContent = FileUtils2.readTextFile(new File(licence.tempDir + File.separator + licence.tempFileName).getAbsolutePath());
        if (TextUtils.isEmpty(licenceContent)) {
            return;
        }

        int ret = checker.parseLicenceJson(licence, licenceContent);
        if (ret != 0) {
            return;
        }

        //文件名变更
        String orgFileName = checker.getLicenceDir() + File.separator + licence.fileName;
        File orgFile = new File(orgFileName);
        // The old cached file is deleted before the verified temp file is renamed into place;
        // delete and rename results are not checked.
        if (orgFile.exists()) {
            orgFile.delete();
        }
        File tmpfile = new File(licence.tempDir + File.separator + licence.tempFileName);
        if (tmpfile.exists()) {
            tmpfile.renameTo(orgFile);
        }

        licence.verified = true;
    }

    @Override
    public void onFinished() {
        synchronized (checker.lock) {
            checker.checkDone = true;
            checker.lock.notifyAll();
        }
        licence.downloading = false;
    }
}
