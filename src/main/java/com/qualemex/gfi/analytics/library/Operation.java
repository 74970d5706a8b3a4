package com.qualemex.gfi.analytics.library;

/**
 * The kind of result a calculation asks for.
 */
public enum Operation {
    /**
     * Each calculation in ALFCalculationDescriptor records one of these next to its Strategy.
     */
    PRICE, YIELD, RISK
}
