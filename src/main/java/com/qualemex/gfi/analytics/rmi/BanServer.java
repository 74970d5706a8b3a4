/*
 * Sends a ban or unban request for a host to a remote shutdown object found through the RMI
 * registry. The constructor loads alfserver.properties from the system class path once, into a
 * static field that all instances share. getBindName turns those properties into an RMI URL of the
 * form //host[:port]/name, with defaults for missing values. main takes a function and a host
 * argument and looks up the shutdown object under the URL from StopALFServer's getBindName.
 */
package com.qualemex.gfi.analytics.rmi;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.util.Properties;

import org.apache.log4j.Logger;

public class BanServer 
{
	public BanServer()
	{
		try
		{
			init();
		}
		catch (IOException ioe)
		{
			// Only logs the failure; unless another instance already loaded them, the properties
			// stay null, so getBindName falls back to all of its defaults.
			m_logger.warn("Initialization failed due to IO issues");
		}
		
	}
	
	protected void init() throws IOException
	{
		/* Check to see that server properties have been loaded */
		if (m_serverProperties == null)
		{
			/* Synchronize on the Properties class */ 
			synchronized (Properties.class)
			{
				// Checked again under the lock so only one thread loads the file; the field is
				// volatile so other threads see the loaded object.
				if (m_serverProperties == null)
				{
					Properties l_properties = new Properties();
					try (InputStream is = ClassLoader.getSystemResourceAsStream(ALF_SERVER_PROPERTY))
					{
						if (is == null)
							throw new IOException("Property file not found: " + ALF_SERVER_PROPERTY);
						l_properties.load(is);
					}
					catch (IOException ioe)
					{
						// This rethrow also replaces the not-found message thrown just above.
						throw new IOException("Failed to load property file: " + ALF_SERVER_PROPERTY);
					}
					// Published only after a complete load, so readers never see partly filled
					// properties.
					m_serverProperties = l_properties;
				}
			}
		}
	}
	
	public String getBindName(int nameType)
	{
		String name = "//";
		String value = null;
		
		/*Getting host, port and RMI name from server properties*/
		if (m_serverProperties != null)
			value = (String) m_serverProperties.get(TAG_SERVER_HOSTNAME);
		name += (value == null || value.trim().length() == 0) ?  "localhost" : value;
		value = null;
		if (m_serverProperties != null)
			value = (String) m_serverProperties.get(TAG_SERVER_PORTNUM);
		if (value != null && value.trim().length() > 0)
			name += ":" + value;
		value = null;
		if (m_serverProperties != null)
		{
			// Example: HostName "srv", PortNumber "1099", RMIName2 absent and nameType 1 give
			// "//srv:1099/RMIShutDown"; any other nameType adds no name segment.
			if (RMI_ALF_NAME  == nameType)
				value = (String) m_serverProperties.get(TAG_RMI_REG_NAME);
			else if (RMI_SHUTDOWN_NAME == nameType)
				value = (String) m_serverProperties.get(TAG_RMI_REG_NAME_2);
		}
		if (value != null && value.trim().length() > 0)
			name += "/" + value;
		else
		{
			//defaults for alf and shutdown
			if (RMI_ALF_NAME  == nameType)
				name += "/RMIALF";
			else if (RMI_SHUTDOWN_NAME == nameType)
				name += "/RMIShutDown";
		}
		return name;
	}
	
	public static void main(String args[])
	{
		// With fewer than two arguments nothing is looked up or logged.
		if (args.length < 2)
		{
			return;
		}
		StopALFServer l_stopServer = new StopALFServer();
		
		String l_url = l_stopServer.getBindName(RMI_SHUTDOWN_NAME);
		
		RMIShutDown l_shutDownObject = null;
		
		try 
		{
			m_logger.info("Looking up in rmiregistry: " + l_url);
			l_shutDownObject = (RMIShutDown) Naming.lookup(l_url);
			if (l_shutDownObject != null)
			{
				String l_function = args[0];
				String l_host = args[1];
				
				// Case-insensitive; any other function name is ignored without a message.
				if (l_function.equalsIgnoreCase("ban"))
				{
					l_shutDownObject.banHost(l_host);	
				}
				else if (l_function.equalsIgnoreCase("unban"))
				{
					l_shutDownObject.unbanHost(l_host);
				}
				
			}
			
		} 
		catch (NotBoundException nbe) 
		{
			m_logger.warn("No RMIShutDown object found in registry");
		} 
		catch (RemoteException re) 
		{
			m_logger.warn("Unable to " + args[0] + " " + args[1]);
			// Only a remote failure exits with status 1; a missing binding or bad URL is logged
			// and main returns normally.
			System.exit(1);
		} 
		catch (MalformedURLException murle) 
		{
			m_logger.error("URL is incorrect");
		}
	}
	
	private static Logger m_logger = Logger.getLogger(StopALFServer.class.getName());
	
	/** True if the object is already initialized */
	private static boolean m_initialized = false;
	
	/** Property object */
	private static volatile Properties m_serverProperties = null;
	
	/** ALF Server property file name */
	private static final String ALF_SERVER_PROPERTY  = "alfserver.properties";
	
	/** RMI ALF name */
	private static final int RMI_ALF_NAME = 0;
	
	/** RMI shutdown name */
	private static final int RMI_SHUTDOWN_NAME = 1;
	
	/** Hostname key*/
	private static final String TAG_SERVER_HOSTNAME	= "HostName";	
	
	/** Port number key */
	private static final String TAG_SERVER_PORTNUM = "PortNumber";
	
	/** RMI registry name */
	private static final String TAG_RMI_REG_NAME = "RMIName";
	
	/** RMI registry name for the shutdown object */
	private static final String TAG_RMI_REG_NAME_2 = "RMIName2";
}
