package com.tencent.txcopyrightedmedia.impl.utils;

import java.io.File;

/**
 * 下载过程监听
 */
public interface DownloadListener {

    /**
     * 取消
     */
    void onCancel();

    /**
     * 下载完成
     */
    void onDownloaded(File dataFile, String lastModified);

    /**
     * 结束
     */
    void onFinished();
}
