/*
 * Signals a generic failure while observing; each constructor passes its message and optional
 * Exception cause straight to AnalyticsException.
 */
package com.qualemex.gfi.analytics.common.exception;

/**
 * A generic error occurred while observing.
 * 
 */
public class ObserverException extends AnalyticsException
{
	static final long serialVersionUID = 1l;

	public ObserverException()
	{
		super();
	}

	public ObserverException(String msg)
	{
		super(msg);
	}

	public ObserverException(String msg, Exception cause)
	{
		super(msg, cause);
	}
}
