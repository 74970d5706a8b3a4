package com.qualemex.gfi.analytics.library.parameters.implementation;

import java.io.Serializable;

/**
 * Yield curve risk: the change in value for a rise of 1bp at each tenor of a curve.
 */
public class ALFYieldCurveRiskInputOutput implements Serializable {

    static final long serialVersionUID = 1l;

    private String m_currency;

    private String[] m_tenors;

    private double[] m_risks;

    public ALFYieldCurveRiskInputOutput(String p_currency, String[] p_tenors, double[] p_risks) {
        m_currency = p_currency;
        m_tenors = p_tenors;
        m_risks = p_risks;
    }

    public String getCurrency() {
        return m_currency;
    }

    public String toString() {
        // A null currency throws NullPointerException here.
        StringBuffer l_text = new StringBuffer(m_currency);
        // Pairs each tenor with the risk at the same index, e.g. "GBP 1M=0.5 2M=-1.2". A risks
        // array shorter than the tenors throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < m_tenors.length; i++) {
            l_text.append(' ').append(m_tenors[i]).append('=').append(m_risks[i]);
        }
        return l_text.toString();
    }
}
