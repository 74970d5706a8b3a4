package com.qualemex.gfi.analytics.library;

/**
 * How a result is calculated; each result is put under the IO of the same name.
 */
public enum Strategy {
    /**
     * Each name must also exist in IO, because results are stored under the IO of the same name.
     */
    YIELD_TO_MATURITY, PRICE_TO_MATURITY, YIELD, PRICE, FWD_PRICE, DV01, PV01, MOD_DURATION, HEDGE_RATIO,
    SWAP_RATE, PV, YIELD_CURVE_RISK
}
