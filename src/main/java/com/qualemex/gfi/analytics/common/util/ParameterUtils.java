package com.qualemex.gfi.analytics.common.util;

import com.qualemex.gfi.analytics.library.CalcParameters;
import com.qualemex.gfi.analytics.library.DataParameters;
import com.qualemex.gfi.analytics.library.IO;
import com.qualemex.gfi.analytics.library.IOHolder;
import com.qualemex.gfi.analytics.library.parameters.ALFCalculationDescriptorInterface;
import com.qualemex.gfi.analytics.library.parameters.ALFCalculationRequestInterface;
import com.qualemex.gfi.analytics.library.parameters.ALFDataContainerInterface;
import com.qualemex.gfi.analytics.library.parameters.ALFDataKeyInterface;
import com.qualemex.gfi.analytics.library.parameters.implementation.ALFCalculationDescriptor;
import com.qualemex.gfi.analytics.library.parameters.implementation.ALFDataContainer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Conversions between the parameter objects and the ALF request, and the errors of a request.
 */
public class ParameterUtils {

    /**
     * @return a copy of the holder
     */
    public static IOHolder unSyncIOHolder(IOHolder p_holder) {
        // The new holder starts with the same entries, but the values themselves are shared. A
        // mutable value such as the ERRORS list is therefore seen and changed through both
        // holders.
        return new IOHolder(p_holder);
    }

    /**
     * @return a data container holding the security container of the parameters with their input
     */
    public static ALFDataContainerInterface convertDataParameters(DataParameters p_dataParameters) {
        ALFDataContainer l_container = new ALFDataContainer();
        // Only the input is passed on. The output of the parameters is not used, and the container
        // creates a new empty output for this key.
        l_container.put(p_dataParameters.getSecurityContainer(), p_dataParameters.getInput());
        return l_container;
    }

    /**
     * @return a descriptor of the one calculation of the parameters
     */
    public static ALFCalculationDescriptorInterface convertCalcParameters(CalcParameters p_calcParameters) {
        ALFCalculationDescriptorInterface l_descriptor = new ALFCalculationDescriptor();
        l_descriptor.addCalculation(p_calcParameters.getOperation(), p_calcParameters.getStrategy());
        // Exactly one calculation is added. Serialized data parameter access keeps the descriptor
        // default of false.
        l_descriptor.setBulkCalculation(p_calcParameters.isBulkCalculation());
        return l_descriptor;
    }

    /**
     * Adds the errors to every output of the request.
     */
    public static void addGlobalError(ALFCalculationRequestInterface p_request, ArrayList p_errors) {
        // Every output of every descriptor gets the errors, in descriptor and key order.
        Iterator l_outputs = getOutputs(p_request).iterator();
        while (l_outputs.hasNext()) {
            IOHolder l_output = (IOHolder) l_outputs.next();
            // An output with no error list gets a new one.
            ArrayList l_errors = (ArrayList) l_output.get(IO.ERRORS);
            if (null == l_errors) {
                l_errors = new ArrayList();
                l_output.put(IO.ERRORS, l_errors);
            }
            // The given error objects are added, not copied, so the same instances sit in every
            // output's list.
            l_errors.addAll(p_errors);
        }
    }

    /**
     * Logs the errors of every output of the request at the given level.
     */
    public static void logErrors(ALFCalculationRequestInterface p_request, Logger p_logger, Level p_level) {
        Iterator l_outputs = getOutputs(p_request).iterator();
        while (l_outputs.hasNext()) {
            List l_errors = (List) ((IOHolder) l_outputs.next()).get(IO.ERRORS);
            // A null error list is skipped. Every element must be an Exception, or the cast throws
            // ClassCastException.
            for (int i = 0; null != l_errors && i < l_errors.size(); i++) {
                Exception l_error = (Exception) l_errors.get(i);
                p_logger.log(p_level, l_error.getMessage(), l_error);
            }
        }
    }

    /**
     * @return the output of every key of every descriptor of the request
     */
    private static List getOutputs(ALFCalculationRequestInterface p_request) {
        // Descriptors first, then the keys of each, in the order their maps return them. With
        // ALFCalculationRequest and ALFDataContainer that is insertion order, because both are
        // backed by LinkedHashMap.
        List l_outputs = new ArrayList();
        Iterator l_descriptors = p_request.getCalculationDescriptors().iterator();
        while (l_descriptors.hasNext()) {
            ALFDataContainerInterface l_container = p_request
                    .getDataContainer((ALFCalculationDescriptorInterface) l_descriptors.next());
            Iterator l_keys = l_container.getKeySet().iterator();
            while (l_keys.hasNext()) {
                l_outputs.add(l_container.getOutput((ALFDataKeyInterface) l_keys.next()));
            }
        }
        return l_outputs;
    }
}
