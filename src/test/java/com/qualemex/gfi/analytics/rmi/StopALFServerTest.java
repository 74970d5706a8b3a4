/*
 * Runs ALF servers as separate java processes on this test's class path and judges them by their
 * merged output files and exit codes. The first test checks that starting a second server makes
 * the running one log its shutdown and exit, and that StopALFServer then ends the second with exit
 * code 0. The second test checks that a server started without PROPERTYPATH exits with code 1. The
 * registry lives in this JVM, so it is created before any server starts.
 */
package com.qualemex.gfi.analytics.rmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.rmi.registry.LocateRegistry;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * ALF servers in their own JVMs, as the README starts them, with this JVM's registry.
 */
public class StopALFServerTest {

    private static Process startServer(File p_log, boolean p_withPropertyPath) throws Exception {
        p_log.deleteOnExit();
        // -Dnone only fills the same argument slot when no PROPERTYPATH is passed down.
        ProcessBuilder l_builder = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), "-Djava.rmi.server.hostname=localhost",
                p_withPropertyPath ? "-DPROPERTYPATH=" + System.getProperty("PROPERTYPATH") : "-Dnone",
                RMIALFImp.class.getName());
        // stderr is merged into stdout and both go to the log file that the assertions read.
        return l_builder.redirectErrorStream(true).redirectOutput(p_log).start();
    }

    /** Waits for the server's beacon to announce ACTIVE. */
    private static void awaitActive(File p_log) throws Exception {
        // Polls up to 300 times at 100 ms, about 30 seconds, rereading the whole file each time.
        for (int i = 0; i < 300 && !new String(Files.readAllBytes(p_log.toPath())).contains("ACTIVE"); i++) {
            Thread.sleep(100);
        }
        assertTrue(new String(Files.readAllBytes(p_log.toPath())).contains("ACTIVE"));
    }

    @Test
    public void newServerReplacesOldAndStopEndsIt() throws Exception {
        // The child servers bind into this registry through port 1099.
        LocateRegistry.createRegistry(1099);
        File l_firstLog = File.createTempFile("alf-first", ".log");
        File l_secondLog = File.createTempFile("alf-second", ".log");
        Process l_first = startServer(l_firstLog, true);
        awaitActive(l_firstLog);

        Process l_second = startServer(l_secondLog, true);
        // The first server must exit within 30 seconds after the second one starts.
        assertTrue(l_first.waitFor(30, TimeUnit.SECONDS));
        assertTrue(new String(Files.readAllBytes(l_firstLog.toPath())).contains("SHUTTING DOWN SERVER"));
        awaitActive(l_secondLog);
        assertTrue(l_second.isAlive());

        // StopALFServer runs inside this JVM and reaches the second server through the shared
        // registry.
        StopALFServer.main(new String[0]);
        assertTrue(l_second.waitFor(30, TimeUnit.SECONDS));
        assertEquals(0, l_second.exitValue());
    }

    @Test
    public void serverWithoutPropertyPathExitsWithError() throws Exception {
        File l_log = File.createTempFile("alf-failed", ".log");
        Process l_server = startServer(l_log, false);
        assertTrue(l_server.waitFor(30, TimeUnit.SECONDS));
        assertEquals(1, l_server.exitValue());
        assertTrue(new String(Files.readAllBytes(l_log.toPath())).contains("Unable to find PROPERTYPATH"));
    }
}
