/*
 * Extends AnalyticsException with an integer error code carried next to the message. The known
 * codes are the constants below, and callers read the code back through getErrorCode.
 */
package com.qualemex.gfi.analytics.common.exception;

public class AnalyticsWrapperException extends AnalyticsException
{
	
    public AnalyticsWrapperException()
    {
    }

    public AnalyticsWrapperException(String msg, int errorCode)
    {
        super(msg);
        this.errorCode = errorCode;
    }
    
    public int getErrorCode()
    {
        return errorCode;
    }
    
    /**
     * Stays -1 when the no-argument constructor is used, so it differs from every code constant
     * defined below.
     */
    private int errorCode = -1;

    // Error codes
    public static final int NO_ERROR = 0;
    public static final int BAD_PARAMETER_DATA = 1;
    public static final int INVALID_IP = 2;
    public static final int INVALID_PORT = 3;
    public static final int INVALID_SERVER_NAME = 4;
    public static final int SERVER_LOOKUP_FAILED = 5;
    public static final int INVALID_RESOURCES = 6;
    public static final int CALCULATION_FAILED = 7;
    public static final int SERVER_RETURNED_ERROR = 8;
}
