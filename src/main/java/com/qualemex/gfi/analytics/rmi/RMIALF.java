package com.qualemex.gfi.analytics.rmi;

import com.qualemex.gfi.analytics.library.CalcParameters;
import com.qualemex.gfi.analytics.library.DataParameters;
import com.qualemex.gfi.analytics.library.IOHolder;
import com.qualemex.gfi.analytics.library.parameters.ALFCalculationRequestInterface;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * RMI interface to be implemented in ALF
 */
public interface RMIALF extends Remote
{
	/**
	 * Function to run calculations
	 * @param calcParams Calculation parameters
	 * @param dataParams Data parameters
	 * @return IOHolder
	 * @throws RemoteException
	 */
	public IOHolder calculate(CalcParameters calcParams, DataParameters dataParams) throws RemoteException;
	
	/**
	 * Function to run calculations
	 * @param alf_request
	 * @return ALFCalculationRequestInterface
	 * @throws RemoteException
	 */
	public ALFCalculationRequestInterface calculate(ALFCalculationRequestInterface alf_request) throws RemoteException;
	
	/**
	 * Function to add monitor for ALF process as callback
	 * @param monitorURL
	 * @throws RemoteException
	 */
	public void addMonitor(String monitorURL) throws RemoteException;
	
	/**
	 * Checks to see if ALF is taking requests
	 * @return ping result
	 * @throws RemoteException
	 */
	public boolean ping() throws RemoteException;

}
