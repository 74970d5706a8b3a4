package com.qualemex.gfi.analytics.rmi.monitor;

import com.qualemex.gfi.analytics.library.parameters.ALFCalculationRequestInterface;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Remote interface; the request argument crosses the wire. Implementations match arguments by
 * position, not by these parameter names.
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
        String                              p_status,
        String                              p_ID,
        int                                 p_calcTime
        ) 
    throws  RemoteException;
}
