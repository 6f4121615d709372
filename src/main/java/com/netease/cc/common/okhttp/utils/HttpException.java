/*
 * Checked exception that can carry the status code, reason phrase and body text of a failed OkHttp
 * response next to the usual Throwable message and cause. withResponse fills those three fields,
 * and toString prints everything on one line.
 */
package com.netease.cc.common.okhttp.utils;

import java.util.Locale;

import okhttp3.Response;

public final class HttpException extends Exception {
    private int code;
    /**
     * Kept apart from the Throwable message: it holds the response's reason phrase and is returned
     * by message(), not getMessage().
     */
    private String message;
    private String body;

    public HttpException() {}

    public HttpException(String message) {
        super(message);
    }

    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }

    public HttpException(Throwable cause) {
        super(cause);
    }

    public String body() {
        return body;
    }

    public int code() {
        return code;
    }

    public String message() {
        return message;
    }

    @Override
    public String toString() {
        String msg = getLocalizedMessage();
        // Newlines are removed from the body so the output stays on one line, and a null Throwable
        // message adds nothing before the braces.
        return String.format(Locale.getDefault(), "%s: %s{code=%d, message='%s', body='%s'}",
                getClass().getName(), (msg == null ? "" : msg + " "), code, message,
                body == null ? null : body.replaceAll("\n", ""));
    }

    /**
     * Returns this so it can be chained onto construction, and a null response leaves code at 0.
     * Reading the body consumes the response's body stream, and any failure there, including a
     * missing body, stores an empty string.
     */
    public HttpException withResponse(Response rsp) {
        if (rsp != null) {
            code = rsp.code();
            message = rsp.message();
            try {
                body = rsp.body().string();
            } catch (Exception ignore) {
                body = "";
            }
        }
        return this;
    }
}
