/*
 * A serializable value that names one operation, one strategy and whether the calculation is bulk.
 * It has no setters, and ParameterUtils.convertCalcParameters copies all three into a descriptor
 * with one calculation.
 */
package com.qualemex.gfi.analytics.library;

import java.io.Serializable;

/**
 * What to calculate: one operation by one strategy.
 */
public class CalcParameters implements Serializable {

    static final long serialVersionUID = 1l;

    private Operation m_operation;

    private Strategy m_strategy;

    private boolean m_bulkCalculation;

    /**
     * No argument is checked, so a null operation or strategy reaches the descriptor unchanged.
     */
    public CalcParameters(Operation p_operation, Strategy p_strategy, boolean p_bulkCalculation) {
        m_operation = p_operation;
        m_strategy = p_strategy;
        m_bulkCalculation = p_bulkCalculation;
    }

    public Operation getOperation() {
        return m_operation;
    }

    public Strategy getStrategy() {
        return m_strategy;
    }

    public boolean isBulkCalculation() {
        return m_bulkCalculation;
    }
}
