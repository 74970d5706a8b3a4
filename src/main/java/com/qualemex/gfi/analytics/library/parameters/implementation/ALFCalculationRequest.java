/*
 * Holds each calculation descriptor with the data container it runs on, in insertion order, and
 * resolves outputs through that pairing. Lookups use the descriptor's equals, so the caller's
 * original descriptor and its serialized copy both find the same entry.
 */
package com.qualemex.gfi.analytics.library.parameters.implementation;

import com.qualemex.gfi.analytics.library.IOHolder;
import com.qualemex.gfi.analytics.library.parameters.ALFCalculationDescriptorInterface;
import com.qualemex.gfi.analytics.library.parameters.ALFCalculationRequestInterface;
import com.qualemex.gfi.analytics.library.parameters.ALFDataContainerInterface;
import com.qualemex.gfi.analytics.library.parameters.ALFDataKeyInterface;

import java.util.LinkedHashMap;
import java.util.Set;

/**
 * A calculation request: each descriptor with the data container it runs on.
 */
public class ALFCalculationRequest implements ALFCalculationRequestInterface {

    static final long serialVersionUID = 1l;

    private LinkedHashMap m_containers = new LinkedHashMap();

    public void put(ALFCalculationDescriptorInterface p_descriptor, ALFDataContainerInterface p_container) {
        // Putting an equal descriptor again replaces its container but keeps its first position.
        m_containers.put(p_descriptor, p_container);
    }

    public Set getCalculationDescriptors() {
        return m_containers.keySet();
    }

    public ALFDataContainerInterface getDataContainer(ALFCalculationDescriptorInterface p_descriptor) {
        return (ALFDataContainerInterface) m_containers.get(p_descriptor);
    }

    public IOHolder getOutput(ALFCalculationDescriptorInterface p_descriptor, ALFDataKeyInterface p_key) {
        // An unknown descriptor gives a null container here, so this call throws
        // NullPointerException.
        return getDataContainer(p_descriptor).getOutput(p_key);
    }

    public String toString() {
        return m_containers.toString();
    }
}
