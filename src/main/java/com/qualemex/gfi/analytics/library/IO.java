package com.qualemex.gfi.analytics.library;

/**
 * The names of the values held in an IOHolder, inputs and outputs alike.
 */
public enum IO {
    /**
     * ERRORS holds an ArrayList of Exception. ParameterUtils and RMIALFImp cast it to that type.
     */
    ERRORS, TRADE_DATE, PRICE, YIELD, YIELD_TO_MATURITY, PRICE_TO_MATURITY, FWD_PRICE, FWD_SETTLE_DATE, DV01, PV01,
    MOD_DURATION, HEDGE_RATIO, HEDGE_BOND, SWAP_CURVE, SWAP_RATE, PV, YIELD_CURVE_RISK, OVERRIDE_INDICATIVE,
    RETAIN_INDICATIVE
}
