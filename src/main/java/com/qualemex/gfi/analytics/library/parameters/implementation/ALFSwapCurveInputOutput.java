package com.qualemex.gfi.analytics.library.parameters.implementation;

import java.io.Serializable;

/**
 * A swap curve: zero rates in % a year at each tenor from the curve date. A tenor is a number of
 * months ("3M") or years ("5S").
 */
public class ALFSwapCurveInputOutput implements Serializable {

    static final long serialVersionUID = 1l;

    private String m_currency;

    private String m_date;

    private String[] m_tenors;

    private double[] m_rates;

    /**
     * @param p_date the curve date, yyyyMMdd
     */
    public ALFSwapCurveInputOutput(String p_currency, String p_date, String[] p_tenors, double[] p_rates) {
        // The arrays are kept as given, and tenors pair with rates by index. Their lengths are not
        // checked to match.
        m_currency = p_currency;
        m_date = p_date;
        m_tenors = p_tenors;
        m_rates = p_rates;
    }

    public String getCurrency() {
        return m_currency;
    }

    public String getDate() {
        return m_date;
    }

    /**
     * Returns the held array, so a caller's changes change this curve.
     */
    public String[] getTenors() {
        return m_tenors;
    }

    public double[] getRates() {
        return m_rates;
    }
}
