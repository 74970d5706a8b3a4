/*
 * A serializable request that maps each calculation descriptor to its data container. getOutput
 * finds one security's output by descriptor and then by key, so both must equal the ones that were
 * put in.
 */
package com.qualemex.gfi.analytics.library.parameters;

import com.qualemex.gfi.analytics.library.IOHolder;

import java.io.Serializable;
import java.util.Set;

/**
 * A calculation request: each descriptor with the data container it runs on.
 */
public interface ALFCalculationRequestInterface extends Serializable {

    public void put(ALFCalculationDescriptorInterface p_descriptor, ALFDataContainerInterface p_container);

    public Set getCalculationDescriptors();

    public ALFDataContainerInterface getDataContainer(ALFCalculationDescriptorInterface p_descriptor);

    public IOHolder getOutput(ALFCalculationDescriptorInterface p_descriptor, ALFDataKeyInterface p_key);
}
