/*
 * Records the calculations to run as two parallel lists of operations and strategies, kept in the
 * order they were added. Each instance is identified by a random UUID string. Equality and hashing
 * use only that id, and serialization carries the id along. So a descriptor copied through RMI
 * still finds its entry in the request's map, while two separate descriptors with identical
 * calculations never collide.
 */
package com.qualemex.gfi.analytics.library.parameters.implementation;

import com.qualemex.gfi.analytics.library.Library;
import com.qualemex.gfi.analytics.library.Operation;
import com.qualemex.gfi.analytics.library.Strategy;
import com.qualemex.gfi.analytics.library.parameters.ALFCalculationDescriptorInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The calculations to run on a data container. A descriptor equals its serialized copies and no
 * other descriptor.
 */
public class ALFCalculationDescriptor implements ALFCalculationDescriptorInterface {

    static final long serialVersionUID = 1l;

    /**
     * The id is drawn once per instance; a deserialized copy keeps the stored value instead of
     * drawing a new one.
     */
    private String m_id = UUID.randomUUID().toString();

    private List m_operations = new ArrayList();

    private List m_strategies = new ArrayList();

    private boolean m_serializedDataParameterAccess = false;

    private boolean m_bulkCalculation = false;

    public void addCalculation(Operation p_operation, Strategy p_strategy) {
        // Both lists grow together, so index i of each describes the same calculation.
        m_operations.add(p_operation);
        m_strategies.add(p_strategy);
    }

    public void addCalculation(Operation p_operation, Strategy p_strategy, Library p_library) {
        addCalculation(p_operation, p_strategy);
    }

    public void setSerializedDataParameterAccess(boolean p_serialized) {
        m_serializedDataParameterAccess = p_serialized;
    }

    public void setBulkCalculation(boolean p_bulk) {
        m_bulkCalculation = p_bulk;
    }

    public List getStrategies() {
        return m_strategies;
    }

    public boolean equals(Object p_other) {
        return p_other instanceof ALFCalculationDescriptor && m_id.equals(((ALFCalculationDescriptor) p_other).m_id);
    }

    public int hashCode() {
        return m_id.hashCode();
    }

    public String toString() {
        return new StringBuffer("ALFCalculationDescriptor").append(m_operations).append(m_strategies).toString();
    }
}
