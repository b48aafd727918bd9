/*
 * Wraps an ErrorCode with an ErrorDetail that starts from the same code and message, so later
 * messages can be added to the detail without changing msg. Two codes are equal when their numeric
 * codes match.
 */
package com.tencent.txcopyrightedmedia.impl.utils;

import android.text.TextUtils;

import com.tencent.txcopyrightedmedia.ErrorCode;

public final class DetailedErrorCode extends ErrorCode {
    public ErrorDetail detail;

    public DetailedErrorCode(int code, String msg) {
        super();
        this.code = code;
        this.msg = msg;
        detail = new ErrorDetail();
        detail.code = code;
        detail.appendMessage(msg);
    }

    @Override
    public final boolean equals(Object o) {
        if (!(o instanceof ErrorCode)) {
            return false;
        }

        ErrorCode e = (ErrorCode) o;

        return e.code == code;
    }


    @Override
    public final String toString() {
        return "err_code: " + code + ", msg: " + msg;
    }

    public static final class ErrorDetail {
        public int code = 0;
        public String title = "";
        public String message = "";

        /**
         * Null or empty input leaves message unchanged; otherwise messages are joined with " | ",
         * so "a" then "b" gives "a | b". Returns this so calls can be chained.
         */
        public final ErrorDetail appendMessage(String msg) {
            if (TextUtils.isEmpty(msg)) {
                return this;
            }
            if (TextUtils.isEmpty(message)) {
                message = msg;
            } else {
                message += " | " + msg;
            }
            return this;
        }

    }
}
