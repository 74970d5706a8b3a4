package com.qualemex.gfi.analytics.library.parameters;

import com.qualemex.gfi.analytics.library.Library;
import com.qualemex.gfi.analytics.library.Operation;
import com.qualemex.gfi.analytics.library.Strategy;

import java.io.Serializable;
import java.util.List;

/**
 * The calculations to run on a data container.
 */
public interface ALFCalculationDescriptorInterface extends Serializable {

    public void addCalculation(Operation p_operation, Strategy p_strategy);

    /**
     * The Library may be ignored. ALFCalculationDescriptor drops it and records the calculation
     * just as the two-argument form does.
     */
    public void addCalculation(Operation p_operation, Strategy p_strategy, Library p_library);

    public void setSerializedDataParameterAccess(boolean p_serialized);

    public void setBulkCalculation(boolean p_bulk);

    /**
     * @return the Strategy of each calculation, in the order they were added
     */
    public List getStrategies();
}
