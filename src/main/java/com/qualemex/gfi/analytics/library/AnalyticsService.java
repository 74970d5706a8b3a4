package com.qualemex.gfi.analytics.library;

import com.qualemex.gfi.analytics.library.parameters.ALFCalculationRequestInterface;

import java.rmi.RemoteException;

/**
 * The analytics engine that the ALF server hands every calculation to.
 */
public interface AnalyticsService {

    /**
     * Calculates every descriptor of the request on its data, filling the request's own outputs.
     * 
     * @return the request
     */
    public ALFCalculationRequestInterface calculate(ALFCalculationRequestInterface p_request);

    /**
     * @return the output of the calculation
     */
    public IOHolder calculate(CalcParameters p_calcParameters, DataParameters p_dataParameters);

    /**
     * Sends every following calculation request to the RMIMonitor bound at the url.
     */
    public void addMonitor(String p_url) throws RemoteException;
}
