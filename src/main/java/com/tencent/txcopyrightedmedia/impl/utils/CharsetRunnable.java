/*
 * Base for runnable tasks that carry a charset name, UTF-8 unless a subclass changes it.
 */
package com.tencent.txcopyrightedmedia.impl.utils;

/**
 * Runnable的基类，带有字符编码设置
 */
public abstract class CharsetRunnable implements Runnable {
    protected String charset = "UTF-8";
}
