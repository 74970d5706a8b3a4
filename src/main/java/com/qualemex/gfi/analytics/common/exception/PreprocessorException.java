/*
 * Signals a preprocessing failure; the constructors forward the message and any Throwable cause to
 * AnalyticsException.
 */
package com.qualemex.gfi.analytics.common.exception;

public class PreprocessorException extends AnalyticsException
{
	static final long serialVersionUID = 1l;

	public PreprocessorException()
	{

	}

	public PreprocessorException(String msg)
	{
		super(msg);
	}

	public PreprocessorException(String string, Throwable t)
	{
		super(string, t);
	}

}
