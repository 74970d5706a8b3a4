/*
 * Drives ALWrapper over RMI. The class creates a registry on port 1099 and starts the server once,
 * and tests that need controlled failures bind their own FailingALF. The assertions fix the error
 * codes: 1 for bad input, caught before any remote call; 2 to 6 for connection settings; 7 for a
 * server that no longer answers. They also fix one retry after a RemoteException.
 */
package com.qualemex.gfi.analytics.clientwrap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.qualemex.gfi.analytics.client.ALWrapperPerformanceTest;
import com.qualemex.gfi.analytics.common.exception.AnalyticsWrapperException;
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
import com.qualemex.gfi.analytics.rmi.RMIALF;
import com.qualemex.gfi.analytics.rmi.RMIALFImp;
import com.qualemex.gfi.analytics.rmi.RMIALFTest;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.rmi.Naming;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.UnicastRemoteObject;
import java.util.List;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * ALWrapper and its command-line client against the ALF server as RMIALFImp.main starts it.
 */
public class ALWrapperTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // The registry lives in this JVM and is created once per class; wrapperFor's rebinds go
        // into it.
        LocateRegistry.createRegistry(1099);
        RMIALFImp.main(new String[0]);
    }

    /** A server of the test's own, whose first calls fail. */
    public static class FailingALF implements RMIALF {
        /**
         * Counts every request-form call, failed or not; tests read it to see how often the server
         * was reached.
         */
        int m_calls = 0;

        int m_failures;

        FailingALF(int p_failures) {
            m_failures = p_failures;
        }

        public IOHolder calculate(CalcParameters p_calcParams, DataParameters p_dataParams) {
            return null;
        }

        public ALFCalculationRequestInterface calculate(ALFCalculationRequestInterface p_request) throws RemoteException {
            // The count goes up before the comparison: with one failure, call 1 throws and call 2
            // returns the request unchanged.
            if (++m_calls <= m_failures) {
                throw new RemoteException("connection reset");
            }
            return p_request;
        }

        public void addMonitor(String p_url) {
        }

        public boolean ping() {
            return true;
        }
    }

    private static ALWrapper wrapperFor(FailingALF p_server) throws Exception {
        // Exported on an anonymous port; rebind replaces any earlier FailingALF, so each wrapper
        // reaches its own test's server.
        Naming.rebind("//localhost:1099/FailingALF", UnicastRemoteObject.exportObject(p_server, 0));
        return new ALWrapper(settings("localhost", "1099", "FailingALF"));
    }

    private static Properties settings(String p_host, String p_port, String p_name) {
        Properties l_settings = new Properties();
        l_settings.setProperty("ALFServerHost", p_host);
        l_settings.setProperty("ALFServerPort", p_port);
        l_settings.setProperty("ALFRMIName", p_name);
        return l_settings;
    }

    private static IOHolder price(double p_price) {
        IOHolder l_input = new IOHolder();
        l_input.put(IO.PRICE, new Double(p_price));
        return l_input;
    }

    private static AnalyticsWrapperException onlyError(IOHolder p_output) {
        List l_errors = (List) p_output.get(IO.ERRORS);
        // Fails unless exactly one error was recorded; an output with no error list throws
        // NullPointerException here.
        assertEquals(1, l_errors.size());
        return (AnalyticsWrapperException) l_errors.get(0);
    }

    @Test
    public void performanceTestPrintsEachResultOfEachThread() throws Exception {
        // The property stays set for the rest of the JVM.
        System.setProperty("FWD_SETTLE_DATE", "20021101");
        PrintStream l_out = System.out;
        ByteArrayOutputStream l_printed = new ByteArrayOutputStream();
        // Autoflush pushes each println into the buffer at once, so the polling loop sees output
        // while the client runs.
        System.setOut(new PrintStream(l_printed, true));
        String l_text = "";
        try {
            ALWrapperPerformanceTest.main(new String[] { "alwrapper_example.dat", "2" });
            // Polls every 100 ms for at most 30 s until "Calc Time" occurs 16 times. split gives
            // one more piece than there are occurrences, hence 16 here and 17 below.
            for (int i = 0; i < 300 && l_text.split("Calc Time").length <= 16; i++) {
                Thread.sleep(100);
                l_text = l_printed.toString();
            }
        } finally {
            // Restores stdout even if main throws.
            System.setOut(l_out);
        }
        assertEquals(l_text, 17, l_text.split("Calc Time").length);
        // Requiring a tab and a digit after the label counts only numeric results; the number of
        // pieces minus one is the match count.
        assertEquals(l_text, 2, l_text.split("Result \\(FWD_PRICE\\)\t\\d").length - 1);
        assertEquals(l_text, 2, l_text.split("Result \\(MOD_DURATION\\)\t\\d").length - 1);
        assertEquals(l_text, 2, l_text.split("Errors found: 1YIELD_TO_MATURITY: Unknown security CUSP.123456AB7").length - 1);
        assertTrue(l_text.contains("Thread\t1\tIteration #\t7"));
    }

    @Test
    public void everyCalculateFormReturnsTheServersResults() throws Exception {
        ALWrapper l_wrapper = new ALWrapper();
        assertTrue(l_wrapper.ping());

        IOHolder l_output = l_wrapper.calculate("912828AJ9", "CUSP", Operation.YIELD, Strategy.YIELD_TO_MATURITY,
                price(100.0), "20021030", "NOTNEEDED");
        // Id form: a price of 100 is expected to give a yield to maturity near 4.0, within 0.01.
        assertEquals(4.0, ((Double) l_output.get(IO.YIELD_TO_MATURITY)).doubleValue(), 0.01);

        DataParameters l_data = RMIALFTest.createAgcyHRDataParam();
        l_wrapper.calculate(new CalcParameters(Operation.RISK, Strategy.HEDGE_RATIO, false), l_data);
        // The return value is ignored; the result is read from the DataParameters that was passed
        // in.
        assertNotNull(l_data.getOutput().get(IO.HEDGE_RATIO));

        ALFCalculationDescriptorInterface l_descriptor = new ALFCalculationDescriptor();
        l_descriptor.addCalculation(Operation.YIELD, Strategy.YIELD);
        ALFDataContainerInterface l_container = new ALFDataContainer();
        ALFDataKeyInterface l_key = l_container.put("99350M9B7", "CUSP", "20021030", null, price(105.0));
        ALFCalculationRequestInterface l_request = new ALFCalculationRequest();
        l_request.put(l_descriptor, l_container);
        // The caller's own descriptor and key must locate the result in the request that comes
        // back.
        assertEquals(5.0, ((Double) l_wrapper.calculate(l_request).getOutput(l_descriptor, l_key).get(IO.YIELD))
                .doubleValue(), 1e-9);
    }

    @Test
    public void badInputIsCode1WithoutCallingTheServer() throws Exception {
        FailingALF l_server = new FailingALF(0);
        // This server never throws, so m_calls records any call that got through.
        ALWrapper l_wrapper = wrapperFor(l_server);

        // A blank id, and below it a null strategy, come back as one code-1 error in the output
        // instead of being thrown.
        assertEquals(1, onlyError(l_wrapper.calculate(" ", "CUSP", Operation.YIELD, Strategy.YIELD_TO_MATURITY,
                price(100.0), "20021030", null)).getErrorCode());
        assertEquals(1, onlyError(l_wrapper.calculate("912828AJ9", "CUSP", Operation.YIELD, null, price(100.0),
                "20021030", null)).getErrorCode());
        try {
            // A null DataParameters is thrown instead, still with code 1.
            l_wrapper.calculate(new CalcParameters(Operation.YIELD, Strategy.YIELD, false), null);
            fail("null DataParameters accepted");
        } catch (AnalyticsWrapperException l_awe) {
            assertEquals(1, l_awe.getErrorCode());
        }
        // None of the three cases reached the server.
        assertEquals(0, l_server.m_calls);
    }

    @Test
    public void missingSettingsAreCode6AndBadConnectionsCodes2To5() throws Exception {
        Properties l_noHost = settings("localhost", "1099", "RMIALF");
        l_noHost.remove("ALFServerHost");
        // Each row pairs settings, or a bundle name, with its expected code: no host or an unknown
        // bundle gives 6, a blank host 2, a blank port 3, a blank name 4, and a name with nothing
        // bound to it 5.
        Object[][] l_cases = { { l_noHost, new Integer(6) }, { "nosuchbundle", new Integer(6) },
                { settings(" ", "1099", "RMIALF"), new Integer(2) }, { settings("localhost", " ", "RMIALF"), new Integer(3) },
                { settings("localhost", "1099", " "), new Integer(4) }, { settings("localhost", "1099", "Unbound"), new Integer(5) } };
        for (int i = 0; i < l_cases.length; i++) {
            try {
                if (l_cases[i][0] instanceof Properties) {
                    new ALWrapper((Properties) l_cases[i][0]);
                } else {
                    new ALWrapper((String) l_cases[i][0]);
                }
                fail("case " + i + " connected");
            } catch (AnalyticsWrapperException l_awe) {
                // The code is boxed to compare with the array cell, and the message names the
                // failing row.
                assertEquals("case " + i, l_cases[i][1], new Integer(l_awe.getErrorCode()));
            }
        }
    }

    @Test
    public void remoteExceptionIsRetriedOnceAfterReconnecting() throws Exception {
        // Only the first call fails.
        FailingALF l_server = new FailingALF(1);
        IOHolder l_output = wrapperFor(l_server).calculate("912828AJ9", "CUSP", Operation.YIELD,
                Strategy.YIELD_TO_MATURITY, price(100.0), "20021030", null);
        // Two calls and no errors: one retry was made and its result came back clean.
        assertEquals(2, l_server.m_calls);
        assertNull(l_output.get(IO.ERRORS));
    }

    @Test
    public void stoppedServerGivesCode7InErrors() throws Exception {
        FailingALF l_server = new FailingALF(0);
        ALWrapper l_wrapper = wrapperFor(l_server);
        // A forced unexport leaves the registry binding in place, but the object stops answering
        // calls.
        UnicastRemoteObject.unexportObject(l_server, true);

        IOHolder l_output = l_wrapper.calculate("912828AJ9", "CUSP", Operation.YIELD, Strategy.YIELD_TO_MATURITY,
                price(100.0), "20021030", null);
        // Expected as exactly one code-7 error in the output, not as a thrown exception.
        assertEquals(7, onlyError(l_output).getErrorCode());
    }
}
