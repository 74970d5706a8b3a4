package com.qualemex.gfi.analytics.common.exception;

/**
 * An error raised by the analytics library during a calculation.
 */
public class AnalyticsLibraryException extends AnalyticsException {

    static final long serialVersionUID = 1l;

    /**
     * Takes only a message, so no cause is kept with this exception.
     */
    public AnalyticsLibraryException(String msg) {
        super(msg);
    }
}
