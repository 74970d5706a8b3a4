/*
 * Checks, without a server, the rules a request must keep after serialization: the caller's
 * original descriptor and key still find results written into the copy. It also checks that
 * ParameterUtils.addGlobalError spreads errors to every output. copy serializes an object the way
 * RMI marshals arguments, and answer writes a result into the copy as the server does. Each lookup
 * test builds a request, copies it, answers the copy, then reads it back with the objects made
 * before the copy.
 */
package com.qualemex.gfi.analytics.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.qualemex.gfi.analytics.library.CalcParameters;
import com.qualemex.gfi.analytics.library.DataParameters;
import com.qualemex.gfi.analytics.library.IO;
import com.qualemex.gfi.analytics.library.IOHolder;
import com.qualemex.gfi.analytics.library.Operation;
import com.qualemex.gfi.analytics.library.Strategy;
import com.qualemex.gfi.analytics.library.parameters.ALFCalculationDescriptorInterface;
import com.qualemex.gfi.analytics.library.parameters.ALFCalculationRequestInterface;
import com.qualemex.gfi.analytics.library.parameters.ALFDataContainerInterface;
import com.qualemex.gfi.analytics.library.parameters.ALFDataKeyInterface;
import com.qualemex.gfi.analytics.library.parameters.implementation.ALFCalculationDescriptor;
import com.qualemex.gfi.analytics.library.parameters.implementation.ALFCalculationRequest;
import com.qualemex.gfi.analytics.library.parameters.implementation.ALFDataContainer;
import com.qualemex.gfi.analytics.library.parameters.implementation.ALFDataKey;

import gfinet.entities.GFIBondEntity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The rules a request keeps on its way through RMI.
 */
public class ParameterRulesTest {

    /** A copy of the object as RMI makes it. */
    private static Object copy(Object p_object) throws Exception {
        ByteArrayOutputStream l_bytes = new ByteArrayOutputStream();
        ObjectOutputStream l_out = new ObjectOutputStream(l_bytes);
        // One object stream writes the whole graph, so objects shared inside the request stay
        // shared in the copy, such as a key used in both the input and output maps.
        l_out.writeObject(p_object);
        l_out.close();
        // The copy shares no objects with the original, so the later lookups succeed only through
        // equals and hashCode.
        return new ObjectInputStream(new ByteArrayInputStream(l_bytes.toByteArray())).readObject();
    }

    /** Puts a result into the copy's own outputs, as the server does. */
    private static void answer(ALFCalculationRequestInterface p_request) {
        // Takes the first descriptor and the first key, the only ones these tests put in.
        ALFCalculationDescriptorInterface l_descriptor =
                (ALFCalculationDescriptorInterface) p_request.getCalculationDescriptors().iterator().next();
        ALFDataContainerInterface l_container = p_request.getDataContainer(l_descriptor);
        ALFDataKeyInterface l_key = (ALFDataKeyInterface) l_container.getKeySet().iterator().next();
        // getOutput returns the holder stored in the map, so writing into it changes the copy's
        // output in place.
        l_container.getOutput(l_key).put(IO.YIELD_TO_MATURITY, new Double(4.25));
    }

    @Test
    public void copiedRequestAnswersTheCallersDescriptorAndKey() throws Exception {
        ALFCalculationDescriptorInterface l_descriptor = new ALFCalculationDescriptor();
        // Uses the three-argument form with a null library.
        l_descriptor.addCalculation(Operation.YIELD, Strategy.YIELD_TO_MATURITY, null);
        ALFDataContainerInterface l_container = new ALFDataContainer();
        IOHolder l_input = new IOHolder();
        l_input.add(IO.PRICE, new Double(99.5));
        // Settle date 20021030 and no trade date; the price of 99.5 is the input checked after the
        // copy.
        ALFDataKeyInterface l_key = l_container.put("912828AJ9", "CUSP", "20021030", null, l_input);
        ALFCalculationRequestInterface l_request = new ALFCalculationRequest();
        l_request.put(l_descriptor, l_container);

        ALFCalculationRequestInterface l_copy = (ALFCalculationRequestInterface) copy(l_request);
        answer(l_copy);

        // The original descriptor matches the copy's by UUID, and the original key matches the
        // copy's through its container's equals, so the original handles read the copy's answer.
        assertEquals(new Double(4.25), l_copy.getOutput(l_descriptor, l_key).get(IO.YIELD_TO_MATURITY));
        // The input also survives the copy, under the same key.
        assertEquals(new Double(99.5), l_copy.getDataContainer(l_descriptor).getInput(l_key).get(IO.PRICE));
    }

    @Test
    public void newKeyFindsTheOutputOfConvertedDataParameters() throws Exception {
        GFIBondEntity l_bond = new GFIBondEntity();
        l_bond.setFiAltI("99350M9B7");
        l_bond.setFiAltTyp("CUSP");
        // The bond is passed where a GFISecurityEntity is expected, with trade date 20021027 and
        // settle date 20021030.
        DataParameters l_data = new DataParameters(
                ContainerUtils.createUnSynchronizedSecurityContainer(l_bond, "20021027", "20021030"));
        // An empty input, which convertDataParameters stores under the container.
        l_data.setInput(new IOHolder());
        ALFCalculationDescriptorInterface l_descriptor = ParameterUtils
                .convertCalcParameters(new CalcParameters(Operation.YIELD, Strategy.YIELD_TO_MATURITY, false));
        ALFCalculationRequestInterface l_request = new ALFCalculationRequest();
        l_request.put(l_descriptor, ParameterUtils.convertDataParameters(l_data));

        ALFCalculationRequestInterface l_copy = (ALFCalculationRequestInterface) copy(l_request);
        answer(l_copy);

        // No key was kept from the put. A fresh ALFDataKey over the caller's container must equal
        // the copy's key, which needs the container's equals to hold across serialization.
        assertEquals(new Double(4.25),
                l_copy.getOutput(l_descriptor, new ALFDataKey(l_data.getSecurityContainer())).get(IO.YIELD_TO_MATURITY));
    }

    @Test
    public void globalErrorsReachEveryOutput() {
        ALFCalculationRequestInterface l_request = new ALFCalculationRequest();
        ALFCalculationDescriptorInterface l_first = new ALFCalculationDescriptor();
        ALFCalculationDescriptorInterface l_second = new ALFCalculationDescriptor();
        ALFDataContainerInterface l_firstData = new ALFDataContainer();
        ALFDataContainerInterface l_secondData = new ALFDataContainer();
        ALFDataKeyInterface l_key = l_firstData.put("912828AJ9", "CUSP", "20021030", null, new IOHolder());
        ALFDataKeyInterface l_otherKey = l_secondData.put("313586UV9", "CUSP", "20021030", null, new IOHolder());
        l_request.put(l_first, l_firstData);
        l_request.put(l_second, l_secondData);
        Exception l_earlier = new Exception("earlier");
        List l_existing = new ArrayList();
        l_existing.add(l_earlier);
        // The second output already has an error list; the first has none.
        l_request.getOutput(l_second, l_otherKey).put(IO.ERRORS, l_existing);

        Exception l_error = new Exception("no server");
        ArrayList l_errors = new ArrayList();
        l_errors.add(l_error);
        // Adds the same exception objects to each output, not copies of them.
        ParameterUtils.addGlobalError(l_request, l_errors);

        // The first output gets a new list that holds only the new error.
        assertSame(l_error, ((List) l_request.getOutput(l_first, l_key).get(IO.ERRORS)).get(0));
        List l_both = (List) l_request.getOutput(l_second, l_otherKey).get(IO.ERRORS);
        assertEquals(2, l_both.size());
        // The existing list is extended in place: the earlier error stays first and the new one is
        // appended.
        assertSame(l_earlier, l_both.get(0));
        assertSame(l_error, l_both.get(1));
    }
}
