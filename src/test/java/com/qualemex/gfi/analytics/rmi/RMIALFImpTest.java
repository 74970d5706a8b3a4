/*
 * Starts one ALF server inside the test JVM, the way RMIALFImp.main does, and checks it through
 * the RMIALF stub looked up in startServer, through its log messages and through what it prints.
 * The order in startServer matters: the appender must be attached before main runs so that startup
 * messages are captured, and the registry must exist before main binds into it. LOG, m_alf and the
 * server behind them are static and shared by every test, so a test that changes server state,
 * such as banning a host, has to undo it. The last two tests instead build their own RMIALFImp,
 * reach private members by reflection, and unexport that instance when done.
 */
package com.qualemex.gfi.analytics.rmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.qualemex.gfi.analytics.common.exception.AnalyticsLibraryException;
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
import com.qualemex.gfi.analytics.rmi.monitor.ALFServerMonitor;
import com.qualemex.gfi.analytics.rmi.monitor.RMIMonitor;

import gfinet.entities.GFISecurityContainerEntity;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.rmi.ConnectException;
import java.rmi.Naming;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The ALF server as RMIALFImp.main starts it, in this JVM, with its registry.
 */
public class RMIALFImpTest {

    /**
     * Rendered messages of the events that reach the RMIALFImp logger, collected from startServer
     * onward and never cleared. It is a raw list, so entries are read as Object.
     */
    private static final List LOG = new ArrayList();

    /**
     * Remote stub for the server that main binds; every test except the last two calls through it.
     */
    private static RMIALF m_alf;

    @BeforeClass
    public static void startServer() throws Exception {
        // Only events that reach this named logger land in LOG. Messages from unrelated loggers
        // are not seen.
        Logger.getLogger(RMIALFImp.class.getName()).addAppender(new AppenderSkeleton() {
            protected void append(LoggingEvent p_event) {
                LOG.add(p_event.getRenderedMessage());
            }

            public void close() {
            }

            // append reads the rendered message directly, so no layout is needed.
            public boolean requiresLayout() {
                return false;
            }
        });
        // createRegistry fails if port 1099 is already taken, for example by another registry on
        // this machine.
        LocateRegistry.createRegistry(1099);
        RMIALFImp.main(new String[0]);
        // This is the name the first test expects main to log as bound.
        m_alf = (RMIALF) Naming.lookup("//localhost:1099/RMIALF");
    }

    /**
     * Builds a request for one security of type CUSP with the given id and an input of PRICE 100,
     * put under p_descriptor. The two date strings are passed as they stand.
     */
    private static ALFCalculationRequestInterface request(ALFCalculationDescriptorInterface p_descriptor, String p_id) {
        IOHolder l_input = new IOHolder();
        l_input.put(IO.PRICE, new Double(100.0));
        ALFDataContainerInterface l_data = new ALFDataContainer();
        l_data.put(p_id, "CUSP", "20021030", "20021027", l_input);
        ALFCalculationRequestInterface l_request = new ALFCalculationRequest();
        l_request.put(p_descriptor, l_data);
        return l_request;
    }

    @Test
    public void startsWithItsSwapCheckAndAnswersPing() throws Exception {
        // Passing the whole of LOG as the failure message shows every captured line if the bind
        // message is missing.
        assertTrue(LOG.toString(), LOG.contains("RMIALF bound: //localhost:1099/RMIALF"));
        assertTrue(LOG.contains("RMIShutDown bound!"));
        // String.valueOf tolerates a null entry. get() throws NoSuchElementException, which fails
        // the test, when no message has the prefix.
        String l_rate = (String) LOG.stream().filter(m -> String.valueOf(m).startsWith("Rate returned from ALF: ")).findFirst().get();
        double l_swapRate = Double.parseDouble(l_rate.substring("Rate returned from ALF: ".length()));
        // The number after the prefix must lie strictly between 4.5 and 5.0; for example "Rate
        // returned from ALF: 4.75" parses to 4.75 and passes.
        assertTrue(l_rate, l_swapRate > 4.5 && l_swapRate < 5.0);
        assertTrue(LOG.contains("YCRisk currency returned from ALF: GBP"));
        assertTrue(LOG.contains("Broadcast beacon ACTIVE..."));
        assertTrue(m_alf.ping());
        assertTrue(Naming.lookup("//localhost:1099/RMIShutDown") instanceof RMIShutDown);
    }

    @Test
    public void rmiAlfTestPrintsEveryResult() throws Exception {
        // The original stream is kept so the finally block can restore it; otherwise later output
        // would still go into the buffer.
        PrintStream l_out = System.out;
        ByteArrayOutputStream l_printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(l_printed, true));
        try {
            RMIALFTest.main(new String[0]);
        } finally {
            System.setOut(l_out);
        }
        String l_text = l_printed.toString();
        // The number of matches is the number of split pieces minus one. Two "Yield to mat is:
        // <digit>" lines give three pieces, so 2. A match at the very end of the text would count
        // one short, because split drops trailing empty strings.
        assertEquals(l_text, 2, l_text.split("==> Yield to mat is: \\d").length - 1);
        assertEquals(l_text, 2, l_text.split("==> Fwd Price is: \\d").length - 1);
        assertEquals(l_text, 2, l_text.split("==> Hedge Ratio is: \\d").length - 1);
        assertTrue(l_text.contains("RMIALF Testing done!"));
        assertTrue(l_text, !l_text.contains("ERROR"));
    }

    @Test
    public void requestComesBackWithResultsAndLibraryErrors() throws Exception {
        ALFCalculationDescriptorInterface l_descriptor = new ALFCalculationDescriptor();
        // Both calculations share one descriptor, so each key gets one output holding both
        // results.
        l_descriptor.addCalculation(Operation.YIELD, Strategy.YIELD_TO_MATURITY);
        l_descriptor.addCalculation(Operation.RISK, Strategy.DV01);
        ALFCalculationRequestInterface l_request = request(l_descriptor, "912828AJ9");
        ALFDataContainerInterface l_data = l_request.getDataContainer(l_descriptor);
        // A second key in the same container, with a null date and no input. The test expects its
        // calculation to fail.
        ALFDataKeyInterface l_unknown = l_data.put("000000000", "CUSP", "20021030", null, new IOHolder());

        ALFCalculationRequestInterface l_answer = m_alf.calculate(l_request);

        // The test expects the first key from the set to be the one for 912828AJ9.
        ALFDataKeyInterface l_key = (ALFDataKeyInterface) l_data.getKeySet().iterator().next();
        IOHolder l_output = l_answer.getOutput(l_descriptor, l_key);
        assertEquals(4.0, ((Double) l_output.get(IO.YIELD_TO_MATURITY)).doubleValue(), 0.01);
        assertNotNull(l_output.get(IO.DV01));
        // The known security must produce no error list at all, not just an empty one.
        assertEquals(null, l_output.get(IO.ERRORS));
        List l_errors = (List) l_answer.getOutput(l_descriptor, l_unknown).get(IO.ERRORS);
        // Two errors, one for each of the two calculations in the descriptor, both failing on the
        // unknown security.
        assertEquals(2, l_errors.size());
        assertTrue(l_errors.get(0) instanceof AnalyticsLibraryException);
        assertTrue(((Exception) l_errors.get(0)).getMessage().contains("Unknown security CUSP.000000000"));

        // With the two-argument call, an empty security container comes back as an IOHolder whose
        // ERRORS mention the problem; no exception is thrown.
        IOHolder l_empty = m_alf.calculate(new CalcParameters(Operation.YIELD, Strategy.YIELD_TO_MATURITY, false),
                new DataParameters(new GFISecurityContainerEntity()));
        assertTrue(l_empty.get(IO.ERRORS).toString().contains("No security given"));
    }

    @Test
    public void bannedHostIsRefusedUntilUnbanned() throws Exception {
        CalcParameters l_calc = new CalcParameters(Operation.YIELD, Strategy.YIELD_TO_MATURITY, false);
        BanServer.main(new String[] { "ban", "127.0.0.1" });
        try {
            m_alf.calculate(l_calc, RMIALFTest.createGovtDataParam());
            fail("banned host calculated");
        } catch (RemoteException l_re) {
            assertTrue(l_re.getMessage(), l_re.getMessage().contains("127.0.0.1 has been banned"));
        } finally {
            // Unbanning in finally keeps the shared server from refusing every later test if an
            // assertion here fails.
            BanServer.main(new String[] { "unban", "127.0.0.1" });
        }
        assertNotNull(m_alf.calculate(l_calc, RMIALFTest.createGovtDataParam()).get(IO.YIELD_TO_MATURITY));
    }

    /** A monitoring client's own monitor. */
    public static class ClientMonitor implements RMIMonitor {
        /**
         * Requests in the order they arrived. The list is unsynchronized; calls come in on RMI
         * threads.
         */
        List m_requests = new ArrayList();

        /**
         * Only the request is kept; the thread name, request id and time are ignored.
         */
        public void sendRequest(ALFCalculationRequestInterface p_request, String p_threadName, String p_calcRequestID, int p_calcTime) {
            m_requests.add(p_request);
        }
    }

    @Test
    public void monitorReceivesEachFollowingRequest() throws Exception {
        ClientMonitor l_monitor = new ClientMonitor();
        // Exporting on an anonymous port and binding the stub lets the server look the monitor up
        // by URL. rebind replaces any earlier binding under that name.
        Naming.rebind("//localhost:1099/ClientMonitor", UnicastRemoteObject.exportObject(l_monitor, 0));
        m_alf.addMonitor("//localhost:1099/ClientMonitor");
        ClientMonitor l_other = new ClientMonitor();
        // This relay wraps l_other but is never given to the server, so l_other staying empty
        // shows that only the monitor added by URL is called. It is exported, which is why it is
        // unexported below.
        ALFServerMonitor l_otherRelay = new ALFServerMonitor(l_other);

        ALFCalculationDescriptorInterface l_descriptor = new ALFCalculationDescriptor();
        l_descriptor.addCalculation(Operation.YIELD, Strategy.YIELD);
        // One request through each calculate overload, so two in all reach the monitor.
        m_alf.calculate(request(l_descriptor, "313586UV9"));
        m_alf.calculate(new CalcParameters(Operation.YIELD, Strategy.YIELD, false), RMIALFTest.createEuroDataParam());

        // The check runs right after the calls return, so the test expects the monitor to be
        // notified before calculate returns.
        assertEquals(2, l_monitor.m_requests.size());
        assertEquals(0, l_other.m_requests.size());
        UnicastRemoteObject.unexportObject(l_otherRelay, true);
        ALFCalculationRequestInterface l_seen = (ALFCalculationRequestInterface) l_monitor.m_requests.get(0);
        // The request reached the monitor through RMI marshalling, so contains depends on the
        // descriptor's equals rather than on identity.
        assertTrue(l_seen.getCalculationDescriptors().contains(l_descriptor));
    }

    @Test
    public void bindNamesComeFromSettingsOrDefaults() throws Exception {
        // A second server object, used only to read bind names. Unexporting it in finally implies
        // the constructor exports it.
        RMIALFImp l_server = new RMIALFImp(null);
        Field l_settings = RMIALFImp.class.getDeclaredField("m_serverProperties");
        l_settings.setAccessible(true);
        // The field is static, so it is read and set with a null target. The loaded value is
        // restored in finally because the shared server uses the same field.
        Object l_loaded = l_settings.get(null);
        try {
            Properties l_named = new Properties();
            l_named.put("HostName", "alfhost");
            l_named.put("PortNumber", "2001");
            l_named.put("RMIName", "Calc");
            l_named.put("RMIName2", "Stop");
            l_settings.set(null, l_named);
            // Index 0 takes RMIName and index 1 takes RMIName2, both formatted as
            // //host:port/name.
            assertEquals("//alfhost:2001/Calc", l_server.getBindName(0));
            assertEquals("//alfhost:2001/Stop", l_server.getBindName(1));

            Properties l_blank = new Properties();
            l_blank.put("HostName", " ");
            l_blank.put("PortNumber", "");
            l_blank.put("RMIName", " ");
            l_settings.set(null, l_blank);
            // Blank or whitespace-only values count as absent: the host becomes localhost, the
            // port is dropped, and the names fall back to RMIALF and RMIShutDown. RMIName2 is not
            // set at all in this case.
            assertEquals("//localhost/RMIALF", l_server.getBindName(0));
            assertEquals("//localhost/RMIShutDown", l_server.getBindName(1));
        } finally {
            l_settings.set(null, l_loaded);
            // true forces the unexport even if calls are still in progress.
            UnicastRemoteObject.unexportObject(l_server, true);
        }
    }

    @Test
    public void calculationsAreRefusedWhileShutdownWaits() throws Exception {
        RMIALFImp l_server = new RMIALFImp(null);
        // The lock is taken on a fresh instance so the shared server keeps calculating for the
        // other tests.
        Method l_masterLock = RMIALFImp.class.getDeclaredMethod("calcMasterLock");
        l_masterLock.setAccessible(true);
        l_masterLock.invoke(l_server);
        try {
            // A direct local call, not made through RMI, still gets ConnectException with that
            // exact message.
            l_server.calculate(new ALFCalculationRequest());
            fail("calculated while shutting down");
        } catch (ConnectException l_ce) {
            assertEquals("Calculation is blocked", l_ce.getMessage());
        } finally {
            UnicastRemoteObject.unexportObject(l_server, true);
        }
    }
}
