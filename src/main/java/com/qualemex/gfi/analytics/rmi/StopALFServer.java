/*
 * Looks up a shutdown object in an RMI registry and asks it to stop a running server. Registry
 * host, port and bound names come from a properties resource loaded once into a static field
 * shared by every instance. The constructor loads it, getBindName turns it into a URL of the form
 * //host[:port]/name, and main runs both before the remote call. If loading fails, the field stays
 * null and every URL part falls back to a default.
 */
package com.qualemex.gfi.analytics.rmi;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

public class StopALFServer
{

    /**
     * Load failures are only logged, so an instance is still created and getBindName falls back to
     * the default host and names.
     */
    public StopALFServer()
    {
        super();
        try {
            init();
        }
        catch (IOException ioe) {
            m_logger.warn("Initialization failed due to IO issues");
        }
    }

    /**
     * Common initialise method
     */
    protected void init()
    throws  IOException
    {
        // Double-checked locking: the volatile field lets callers skip the lock once loaded, and
        // the second check inside stops two threads from both loading the file.
        if (m_serverProperties == null) {
            synchronized (Properties.class) {
                if (m_serverProperties == null) {
                    // Published only once loaded, so a failed load leaves the field null and the
                    // next init call tries again.
                    Properties  l_properties    = new Properties();
                    // Reads from the system class path; a missing resource yields null rather than
                    // an exception, hence the explicit check.
                    try (InputStream is = ClassLoader.getSystemResourceAsStream(ALF_SERVER_PROPERTY)) {
                        if (is == null)
                            throw new IOException("Failed to load property file: " + ALF_SERVER_PROPERTY);
                        l_properties.load(is);
                    }
                    catch (IOException ioe) {
                        throw new IOException("Failed to load property file: " + ALF_SERVER_PROPERTY);
                    }
                    m_serverProperties  = l_properties;
                }
            }
        }
    }

    /**
     * Builds the RMI bind URL for the requested registry name
     *
     * @param   property    The registry name to use
     */
    public String getBindName(int property)
    {
        // Example: HostName srv1, PortNumber 1099 and RMIName2 Stop with property 1 give
        // //srv1:1099/Stop; with no properties loaded the same call gives //localhost/RMIShutDown.
        String name = "//";

        String value = null;
        if (m_serverProperties != null)
            value = (String) m_serverProperties.get(TAG_SERVER_HOSTNAME);
        if (value == null || value.trim().length() == 0)
            name += "localhost";
        else
            name += value;

        value = null;
        if (m_serverProperties != null)
            value = (String) m_serverProperties.get(TAG_SERVER_PORTNUM);
        // A blank or absent port adds nothing, so Naming uses its default registry port.
        if (value != null && value.trim().length() > 0)
            name += (":" + value);

        value = null;
        if (m_serverProperties != null) {
            if (RMI_ALF_NAME == property)
                value = (String) m_serverProperties.get(TAG_RMI_REG_NAME);
            else if (RMI_SHUTDOWN_NAME == property)
                value = (String) m_serverProperties.get(TAG_RMI_REG_NAME_2);
        }
        if (value != null && value.trim().length() > 0)
            name += ("/" + value);
        else {
            // Any property other than the two constants gets no name segment, returning just
            // //host[:port].
            if (RMI_ALF_NAME == property)
                name += ("/RMIALF");
            else if (RMI_SHUTDOWN_NAME == property)
                name += ("/RMIShutDown");
        }
        return name;
    }

    /**
     * Main driver method
     */
    public static void main(String args[])
    {
        StopALFServer   l_stopServer    = new StopALFServer();
        String          l_url           = l_stopServer.getBindName(RMI_SHUTDOWN_NAME);

        RMIShutDown     l_shutDownObject    = null;

        try
        {
            m_logger.info("Looking up in rmiregistry: " + l_url);
            // Contacts the registry named in the URL; each failure caught below is logged and main
            // returns normally without rethrowing.
            l_shutDownObject    = (RMIShutDown) java.rmi.Naming.lookup(l_url);

            if (l_shutDownObject != null) {
                m_logger.info("Shutting down old server");
                l_shutDownObject.shutdownServer();
            }
        }
        catch (java.rmi.NotBoundException nbe)
        {
            m_logger.warn("No RMIShutDown object found in registry");
        }
        catch (java.rmi.RemoteException re)
        {
            m_logger.warn("Unable to shutdown server");
        }
        catch (java.net.MalformedURLException murle)
        {
            m_logger.error("URL is incorrect");
        }
    }

    /** Logger for this class */
    private static  Logger  m_logger                = Logger.getLogger(StopALFServer.class.getName());

    /** Indicator for initialization */
    private static  boolean m_initialized           = false;

    /** Property objects */
    private static volatile Properties  m_serverProperties  = null;

    /** Constants */
    private final static String ALF_SERVER_PROPERTY = "alfserver.properties";

    private final static int RMI_ALF_NAME           = 0;
    private final static int RMI_SHUTDOWN_NAME      = 1;

    private final static String TAG_SERVER_HOSTNAME = "HostName";
    private final static String TAG_SERVER_PORTNUM  = "PortNumber";
    private final static String TAG_RMI_REG_NAME    = "RMIName";
    private final static String TAG_RMI_REG_NAME_2  = "RMIName2";
}
