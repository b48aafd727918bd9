/*
 * Checked exception carrying only a licence error message.
 */
package com.tencent.txcopyrightedmedia.impl.utils;

public final class LicenceException extends Exception {

    public LicenceException(String errorMsg) {
        super(errorMsg);
    }
}
