package com.qualemex.gfi.analytics.library;

/**
 * A user defined library that a calculation may be given.
 */
public interface Library {
}
