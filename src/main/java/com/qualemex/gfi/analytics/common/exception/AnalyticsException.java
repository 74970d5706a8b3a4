/*
 * Checked exception at the root of the analytics exceptions; it is built with no detail, with a
 * message, or with a message and a cause.
 */
package com.qualemex.gfi.analytics.common.exception;

/**
 * Base of the analytics exceptions.
 */
public class AnalyticsException extends Exception {

    static final long serialVersionUID = 1l;

    public AnalyticsException() {
        super();
    }

    public AnalyticsException(String msg) {
        super(msg);
    }

    public AnalyticsException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
