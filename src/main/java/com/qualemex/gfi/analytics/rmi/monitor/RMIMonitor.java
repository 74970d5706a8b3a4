package com.qualemex.gfi.analytics.rmi.monitor;

import com.qualemex.gfi.analytics.library.parameters.ALFCalculationRequestInterface;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Remote interface; the request argument crosses the wire.
 */
public interface RMIMonitor
extends  Remote
{

    /** 
    *
    * Forwards a calculation request to a remote monitor
    *
    * @param    p_request
    *       The calculation request
    *
    **/
    public void sendRequest(
        ALFCalculationRequestInterface  p_request,
        String                              p_threadName,
        String                              p_calcRequestID,
        int                                 p_calcTime
        ) 
    throws  RemoteException;
}
