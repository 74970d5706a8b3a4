package com.qualemex.gfi.analytics.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Remote interface to shut down the alfserver
 * and to ban or unban client hosts.
 * 
 */
public interface RMIShutDown extends Remote {
	
	/**
	 * To shutdown server
	 * 
	 * @throws RemoteException
	 */
	public void shutdownServer() throws RemoteException;

	/**
	 * To ban a client host by name
	 * 
	 * @throws RemoteException
	 */
	public void banHost(String name) throws RemoteException;

	/**
	 * To unban a client host by name
	 * 
	 * @throws RemoteException
	 */
	public void unbanHost(String name) throws RemoteException;
}
