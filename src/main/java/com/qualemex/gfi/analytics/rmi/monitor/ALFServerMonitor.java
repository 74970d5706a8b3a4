/*
 * Remote object that relays each calculation request it receives to another RMIMonitor, which it
 * holds from construction, and logs the outcome.
 */
package com.qualemex.gfi.analytics.rmi.monitor;

import com.qualemex.gfi.analytics.library.parameters.ALFCalculationRequestInterface;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

import org.apache.log4j.Logger;

public class ALFServerMonitor
extends  UnicastRemoteObject
implements  RMIMonitor
{

    /**
     * Constructor
     */
    public ALFServerMonitor(RMIMonitor  p_monitor)
    throws  RemoteException
    {
        // UnicastRemoteObject's constructor exports this object so remote callers can reach it; an
        // export failure surfaces as the declared RemoteException.
        super();
        m_monitor       = p_monitor;
    }

    /**
     * Send request
     *
     * RMI remote method
     */
    public
        void
    sendRequest(
        ALFCalculationRequestInterface  p_request,
        String                              p_threadName,
        String                              p_calcRequestID,
        int                                 p_calcTime
        )
    {
        try {
            m_monitor.sendRequest(p_request, p_threadName, p_calcRequestID, p_calcTime);
            m_logger.info("Sent calc request to the client");
        }
        catch (RemoteException re) {
            // Failures on the onward call are logged and swallowed, so the caller of this method
            // never sees them and the method needs no throws clause.
            m_logger.warn("Problem sending request to client", re);
        }
    }

    /** Logger for this class */
    private static  Logger  m_logger                = Logger.getLogger(ALFServerMonitor.class.getName());

    /** Reference to the monitor */
    private         RMIMonitor  m_monitor               = null;
}
