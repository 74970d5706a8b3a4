/*
 * Publishes an AnalyticsService over Java RMI, adding host banning, a shutdown gate and startup
 * wiring. main loads shared property sets and the beacon through initServer, creates the service
 * class named in the server properties by reflection, binds this object under the calculation
 * name, asks any instance bound under the shutdown name to stop and then takes that name, runs one
 * sample swap calculation and broadcasts the beacon as active. Each calculate call passes through
 * the synchronized lock method, whose counter lets a shutdown refuse new work and wait for running
 * calculations. Errors in results are rewrapped as AnalyticsLibraryException before returning.
 */
package com.qualemex.gfi.analytics.rmi;

import com.qualemex.gfi.analytics.common.exception.AnalyticsLibraryException;
import com.qualemex.gfi.analytics.common.util.ContainerUtils;
import com.qualemex.gfi.analytics.common.util.ParameterUtils;
import com.qualemex.gfi.analytics.library.AnalyticsService;
import com.qualemex.gfi.analytics.library.CalcParameters;
import com.qualemex.gfi.analytics.library.DataParameters;
import com.qualemex.gfi.analytics.library.IO;
import com.qualemex.gfi.analytics.library.IOHolder;
import com.qualemex.gfi.analytics.library.Operation;
import com.qualemex.gfi.analytics.library.SecClassification;
import com.qualemex.gfi.analytics.library.Strategy;
import com.qualemex.gfi.analytics.library.parameters.ALFCalculationDescriptorInterface;
import com.qualemex.gfi.analytics.library.parameters.ALFCalculationRequestInterface;
import com.qualemex.gfi.analytics.library.parameters.ALFDataContainerInterface;
import com.qualemex.gfi.analytics.library.parameters.ALFDataKeyInterface;
import com.qualemex.gfi.analytics.library.parameters.implementation.ALFCalculationDescriptor;
import com.qualemex.gfi.analytics.library.parameters.implementation.ALFCalculationRequest;
import com.qualemex.gfi.analytics.library.parameters.implementation.ALFDataContainer;
import com.qualemex.gfi.analytics.library.parameters.implementation.ALFSwapCurveInputOutput;
import com.qualemex.gfi.analytics.library.parameters.implementation.ALFYieldCurveRiskInputOutput;

import gfinet.beacon.GFINetBeacon;
import gfinet.entities.GFISecurityContainerInterface;
import gfinet.entities.GFISwapDealEntity;
import gfinet.entities.GFISwapLegSubEntity;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.rmi.ConnectException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * One instance serves as both the calculation endpoint and the shutdown endpoint; the property
 * sets, the beacon and the logger are static and shared by every instance in the process, while
 * the ban list and the lock counters belong to each instance.
 */
public class RMIALFImp extends UnicastRemoteObject
    implements RMIALF, RMIShutDown
{

    // server stuff
    private static GFINetBeacon         m_beacon = null;
    private static Logger               m_logger = Logger.getLogger( RMIALFImp.class.getName() );
    private static boolean              m_initialized = false;
    /**
     * Used as a set of banned host strings whose values are always Boolean.TRUE; keys are compared
     * with the string getHostName returns, and every access holds this map's monitor because RMI
     * calls arrive on separate threads.
     */
    private        TreeMap              m_bannedHosts = new TreeMap();

    private static Properties           m_log4jProperties = null;
    /**
     * Filled once by initServer and read by getBindName and main; while it is null, getBindName
     * falls back to localhost and the default registry names.
     */
    private static Properties           m_serverProperties = null;
    private static Properties           m_beaconProperties = null;

    /**
     * The server and beacon files are looked up through the system class loader, so they must be
     * on the classpath; the log4j file name is instead joined to the PROPERTYPATH system property.
     */
    private static final String ALF_SERVER_PROPERTY = "alfserver.properties";
    private static final String ALF_BEACON_PROPERTY = "alfserver_beacon.properties";
    private static final String ALF_LOG4J_PROPERTY  = "alfserver_log4j.properties";

    /**
     * Selectors passed to getBindName: 0 picks the RMIName entry or /RMIALF, 1 picks RMIName2 or
     * /RMIShutDown.
     */
    private static final int RMI_ALF_NAME = 0;
    private static final int RMI_SHUTDOWN_NAME = 1;
       
    /**
     * AnalyticsService holds the fully qualified class name that main instantiates through its
     * no-argument constructor.
     */
    private static final String TAG_ANALYTICS_SERVICE = "AnalyticsService";
    private static final String TAG_SERVER_HOSTNAME   = "HostName";
    private static final String TAG_SERVER_PORTNUM    = "PortNumber";
    private static final String TAG_RMI_REG_NAME      = "RMIName";
    private static final String TAG_RMI_REG_NAME_2    = "RMIName2";

    /**
     * A missing beacon value is only logged; the beacon is still created with it.
     */
    private static final String TAG_SIMON_APPID       = "SimonAppId";
    private static final String TAG_BEACON_NAME       = "BeaconName";

    /**
     * Named flags for the two arguments of lock: the first chooses the calculation or shutdown
     * side, the second chooses attain or release.
     */
    private final boolean FOR_CALCULATION = true;
    private final boolean FOR_SHUTDOWN = false;
    private final boolean ATTAIN_LOCK = true;
    private final boolean RELEASE_LOCK = false;

    /**
     * Both are guarded by the instance monitor through the synchronized lock method:
     * calculationBlock is set by a shutdown to reject new calculations, and m_users counts
     * calculations that have attained the lock and not yet released it.
     */
    private boolean calculationBlock = false;
    private int m_users = 0;

    /**
     * Set by the constructor, or by main after initServer when the constructor got null; every
     * calculate and addMonitor call delegates to it.
     */
    private AnalyticsService m_server;

    public RMIALFImp( AnalyticsService p_server ) throws RemoteException
    {
        super();
        m_server = p_server;
    }

    /**
     * Initialise the server.
     */
    protected void initServer() throws Exception
    {

        // load server properties
        synchronized ( Properties.class ) {
            // The Properties class monitor serialises the check and the load so concurrent callers
            // read the file once; later calls reuse the static set.
            if ( m_serverProperties == null )
            {
                m_serverProperties = new Properties();

                // use classloader to get the systemresource
                try ( InputStream is = java.lang.ClassLoader.getSystemResourceAsStream( ALF_SERVER_PROPERTY ) ) {
                    // getSystemResourceAsStream returns null for a missing resource and load then
                    // throws, so a missing file and an unreadable one both surface as the same
                    // Exception naming the file.
                    m_serverProperties.load(is);
                } catch (Exception e) {
                    throw new Exception( "Failed to load property file: " + ALF_SERVER_PROPERTY);
                }
            }
        }

        // configure log4j from the property file in the property path
        String l_propertyPath = System.getProperty( "PROPERTYPATH" );
         
        // Checked after the server properties load, so a missing PROPERTYPATH fails startup even
        // though those properties are already cached.
        if( l_propertyPath == null ) {
          throw new Exception( "Unable to find PROPERTYPATH system property!");
        }

        l_propertyPath = l_propertyPath + "/" + ALF_LOG4J_PROPERTY;
        // configureAndWatch also starts a watcher that reloads the log4j file when it changes;
        // this step runs on every initServer call, unlike the guarded loads around it.
        PropertyConfigurator.configureAndWatch( l_propertyPath );

        // load beacon property only if it has been null
        synchronized (GFINetBeacon.class ) {
          // Beacon creation sits inside the same null check as the property load, so only the
          // first initServer call in the process creates and starts a beacon.
          if ( m_beaconProperties == null ) {
            m_beaconProperties = new Properties();

            try ( InputStream is = java.lang.ClassLoader.getSystemResourceAsStream( ALF_BEACON_PROPERTY ) ) {
              m_beaconProperties.load(is);
            } catch (Exception e) {
                throw new Exception( "Failed to load property file: " + ALF_BEACON_PROPERTY);
            }
             
    
            String appId = (String)m_beaconProperties.get( TAG_SIMON_APPID );

            if ( appId == null || appId.trim().length() == 0 ) {
              m_logger.error( "Missing beacon property:" + TAG_SIMON_APPID );
            }

            String name = (String)m_beaconProperties.get( TAG_BEACON_NAME );
            if ( name == null || name.trim().length() == 0 ) {
              m_logger.error( "Missing beacon property:" + TAG_BEACON_NAME );
            }

            m_logger.info( "Creating beacon: " + appId + ", " + name );
            m_beacon = new GFINetBeacon( appId, name, m_beaconProperties );

            m_logger.info( "Starting beacon: " + appId + ", " + name );
            m_beacon.start();
          }
        }


        m_initialized = true;

    }

  /**
   * Replaces errors in the IO.ERRORS field with exceptions that are
   * Serializable.
   * @param p_output IOHolder to manipulate.
   */
  private void replaceErrors( IOHolder p_output )
  {

    // Each element is cast to Exception and only its message is kept, so the replaced exception's
    // type and stack trace are not sent back; a null or empty list leaves the holder untouched.
    ArrayList list = (ArrayList)p_output.get(IO.ERRORS);

    if ( list != null && ! list.isEmpty() )
    {
      ArrayList newList = new ArrayList();
      Iterator errorIterator = list.iterator();

      while ( errorIterator.hasNext() )
      {
        Exception e = (Exception)errorIterator.next();
        newList.add( new AnalyticsLibraryException( e.getMessage() ) );
      }
      p_output.put( IO.ERRORS, newList );
    }
  }

  /**
   * Replaces errors in the ALFCalculationRequestInterface with Exceptions that
   * are Serializable.
   * @param p_request ALFCalculationRequestInterface to check for errors.
   */
  private void replaceErrors( ALFCalculationRequestInterface p_request )
  {
    // Walks every calculation descriptor in the request and, inside each, every data key, so each
    // output holder goes through the IOHolder overload; a request with no descriptors is left
    // unchanged.
    Set calculations = p_request.getCalculationDescriptors();
    Iterator iterator = calculations.iterator();

    while ( iterator.hasNext() )
    {
      ALFCalculationDescriptorInterface descriptor =
          (ALFCalculationDescriptorInterface)iterator.next();
      ALFDataContainerInterface data = p_request.getDataContainer( descriptor );
      Set keys = data.getKeySet();
      Iterator keyIterator = keys.iterator();

      while ( keyIterator.hasNext() )
      {
        ALFDataKeyInterface key = (ALFDataKeyInterface)keyIterator.next();
        IOHolder output = data.getOutput( key );
        replaceErrors( output );
      }
    }
  }

    /**
    * @see RMIALF#calculate(ALFCalculationRequestInterface)
    */
    public ALFCalculationRequestInterface calculate( ALFCalculationRequestInterface p_calcRequest )
    throws RemoteException
    {
        // calcLock sits before the try: if calculations are blocked it throws ConnectException, a
        // RemoteException, and the finally is skipped, which keeps m_users from being lowered for
        // a lock never taken.
        calcLock();
        try
        {
            // A banned caller already holds a counted lock here; its RemoteException falls into
            // the catch below, is rewrapped with the same message, and the finally releases the
            // count.
            checkBanned();
            long t1 = System.currentTimeMillis();
            // The returned request replaces the parameter and is what goes back to the caller, so
            // errors are rewritten in the object the service produced.
            p_calcRequest = m_server.calculate( p_calcRequest );
            replaceErrors( p_calcRequest );
            long t2 = System.currentTimeMillis();
            m_logger.info("Time taken to do calculation: " + (t2-t1));
            m_logger.info("==================================\n");
        }
        catch ( Exception e )
        {
            m_logger.error( "Exception occured: ", e );
            // Any failure, including one from checkBanned or replaceErrors, reaches the client as
            // a plain RemoteException carrying only the message.
            throw new RemoteException( e.getMessage() );
        }
        finally
        {
            calcUnlock();
        }
        return p_calcRequest;
    }

    /**
    * @see RMIALF#calculate(CalcParameters, DataParameters)
    */
    public IOHolder calculate( CalcParameters calcParams, DataParameters dataParams ) throws RemoteException {
        // Calc Lock
        calcLock();
        IOHolder output = null;
        try {
            checkBanned();
            long t1 = System.currentTimeMillis();
            output = m_server.calculate( calcParams, dataParams );
            replaceErrors( output );
            long t2 = System.currentTimeMillis();
            m_logger.info("Time taken to do calculation: " + (t2-t1));
            m_logger.info("==================================\n");
            
            // This logging runs after replaceErrors, so the entries listed are the rewrapped
            // exceptions, which keep the message but not the service's stack trace.
            if ( m_logger.isInfoEnabled() ) {
                ArrayList errs = (ArrayList)output.get( IO.ERRORS );
                if ( errs != null ) {
                    m_logger.info("# of errors in this calculation: " + errs.size());
                    Iterator i = errs.iterator();
                    while ( i.hasNext() ) {
                        Exception e = (Exception)i.next();
                        m_logger.info(e);
                    }
                }
            }
        } catch ( Exception e ) {
            m_logger.error(e);
            throw new RemoteException( e.getMessage() );
        } finally {
            calcUnlock();
        }
        return output;
    }

  /**
   * Extracts the caller's IP address from the current RMI thread name.
   */
  private String getHostName()
  {
    // The lazy prefix stops at the earliest four dot-separated digit groups and the trailing .*
    // swallows the rest, so a thread name containing a dotted address yields just that address; a
    // name with no such group comes back whole, so a local call such as the startup test checks
    // the thread's own name against the ban list.
    return Thread.currentThread().getName().replaceAll( ".*?(\\d+\\.\\d+\\.\\d+\\.\\d+).*", "$1" );
  }

  private void checkBanned()
  throws RemoteException
  {
    // Banning is keyed by this extracted string, so banHost must be given the same form, the bare
    // dotted address, to have any effect.
    String ip = getHostName();
    synchronized ( m_bannedHosts )
    {
      if ( m_bannedHosts.containsKey( ip ) )
      {
        throw new RemoteException( ip + " has been banned for abusing the ALF server. Please email the ALF team for assistance: *Pricing Library Helpdesk");
      }
    }
  }

  /**
   * Attain the lock to proceed to calculations.
   * @throws ConnectException if the calculation is blocked.
   */
  private void calcLock() throws ConnectException
  {
    if (m_logger.isDebugEnabled()) m_logger.debug( "calcLock: attaining lock for calculation" );
    lock( FOR_CALCULATION, ATTAIN_LOCK );
  }

    /**
     * Release the lock held for a calculation.
    */
    private void calcUnlock() throws ConnectException {

        if (m_logger.isDebugEnabled()) m_logger.debug( "calcUnlock: releasing lock for calculation" );
        lock( FOR_CALCULATION, RELEASE_LOCK );
    }

    /**
     * Attain the lock to shutdown, blocking new calculations and waiting
     * for running ones to finish.
    */
    private void calcMasterLock() throws ConnectException {
        if (m_logger.isDebugEnabled()) m_logger.debug( "calcMasterLock: attaining lock for shutdown" );
        lock( FOR_SHUTDOWN, ATTAIN_LOCK );
    }

    /**
     * Release the lock on calculation blocking
     */
    private void calcMasterUnlock() throws ConnectException {
        if (m_logger.isDebugEnabled()) m_logger.debug( "calcMasterUnlock: releasing lock for shutdown" );
        lock( FOR_SHUTDOWN, RELEASE_LOCK );
    }

  /**
   * The synchronized lock with multiple parameter choice.
   * @param p_use  Which part of the lock to use(calculation/shutdown).
   * @param p_request <code>true</code> to attain the lock, <code>false</code> to release it.
   * @throws ConnectException if a calculation lock is requested while
   *                          calculations are blocked.
   */
    private synchronized void lock( boolean p_use, boolean p_request )
            throws ConnectException {

        // Example sequence: two calculations attain, so m_users is 2; a shutdown sets
        // calculationBlock and waits; a third calculation is refused with ConnectException; the
        // two releases bring m_users to 1 and then 0, the second calls notifyAll, and the shutdown
        // leaves its wait loop.
        if (true == p_use) { // for Calculation
            if (true == p_request) { //for attain lock
                if ( calculationBlock ) {
                    m_logger.warn( "calculation is blocked, throwing connect exception" );
                    throw new ConnectException( "Calculation is blocked" );
                }
                m_users++;
            } else if ( false == p_request ) { //for release lock
                // Release does not look at calculationBlock, so calculations started before a
                // shutdown can still finish and lower the count.
                m_users--;

                // if users has returned to 0 then notify the thread
                if ( m_users == 0 ) {
                  // notifyAll wakes every waiting shutdown thread, and each one rechecks m_users
                  // in its loop.
                  notifyAll();
                }
            }
        } else if ( false == p_use) { // for shutdown
            if (true == p_request) { //for attain lock
                // block new calculations
                calculationBlock = true;

                // wait for users to finish up
                while ( m_users > 0 ) {
                    try {
                      wait();
                    } catch ( InterruptedException l_ie ) {
                      // An interrupt is only logged and the loop keeps waiting, so the shutdown
                      // proceeds only once m_users is zero.
                      m_logger.warn( "Interrupted while waiting for users to finish calculation", l_ie );
                    }
                }
            } else if ( false == p_request ) { //for release lock
                // Clearing the flag lets calculations attain the lock again; m_users is not
                // touched.
                calculationBlock = false;
            }
        }
    }


    /**
    * Ban this host from accessing this remote object.
    */
    public void banHost( String host ) {
      synchronized( m_bannedHosts ) {
        m_logger.warn( "Banning " + host );
        // Banning the same host again overwrites the same key, and unbanning a host that is not
        // banned leaves the map unchanged.
        m_bannedHosts.put( host, Boolean.TRUE );
      }
    }

  /**
  * Unban this host from accessing the object.
  */
  public void unbanHost( String host )
  {
    synchronized( m_bannedHosts )
    {
      m_logger.warn( "Unbanning " + host );
      m_bannedHosts.remove( host );
    }
  }

    /**
     * Runs on the caller's RMI thread: a watchdog thread is started first so the process ends
     * about 30 seconds later even if calcMasterLock never returns, then the calling thread blocks
     * until running calculations finish and starts a second thread to exit.
     */
    public void shutdownServer() {

        // even if the calcMasterLock fails, we must still kill this server

       new Thread() {
          public void run() {

              try {
                // If this sleep is interrupted, the catch logs it and the watchdog ends without
                // calling exit.
                Thread.sleep(30000);
                System.exit(0);
            } catch (Exception e) {
                m_logger.fatal( "Could not kill the server", e );
            }
          }
       }.start();

        try {
            m_logger.warn("SHUTTING DOWN SERVER");
            // Blocks here until m_users reaches zero; the shutdown side of lock never throws, so
            // the catch is not expected to run.
            calcMasterLock();
        }
        catch(ConnectException ce) {
            m_logger.warn("Error while shutting down server, calcMasterLock should never result in ConnectException", ce);
        }

        m_logger.warn("EXITING SYSTEM");

        // spawn a new thread as we need to return out of this method
        new Thread(new Runnable() {
            public void run() {
                System.exit(0);
            }
        }).start();

        m_logger.warn("SYSTEM EXITED with status 0");
    }


    /**
     * Builds an RMI URL of the form //host[:port]/name. Example: HostName host1, PortNumber 2000
     * and a blank RMIName with property 0 give //host1:2000/RMIALF; with no properties loaded it
     * gives //localhost/RMIALF. A selector other than 0 or 1 leaves value null and matches neither
     * default, so the result has no path part.
     */
    public String getBindName( int property ) {

        String name = "//";

        // default HostName is localhost
        String value = null;
        if ( m_serverProperties != null ) {
           value = (String)m_serverProperties.get( TAG_SERVER_HOSTNAME );
        }

        // if value is null or blank append localhost
        if ( ( value == null ) || ( value.trim().length() == 0 ) ) {
          name = name + "localhost";
        }
        // otherwise append the value
        else {
          name = name + value;
        }

        value = null;

        // get the port number
        if ( m_serverProperties != null ) {
          value = (String)m_serverProperties.get( TAG_SERVER_PORTNUM );
        }
        // A missing or blank port adds nothing, so Naming falls back to the registry's default
        // port.
        if ( ( value != null ) && ( value.trim().length() > 0 ) ) {
          name = name + ":" + value;
        }

        value = null;

        // construct the rest of the name
        if ( m_serverProperties != null ) {
            if ( RMI_ALF_NAME == property ) {
                value = (String)m_serverProperties.get( TAG_RMI_REG_NAME );
            } else if ( RMI_SHUTDOWN_NAME == property ) {
                value = (String)m_serverProperties.get( TAG_RMI_REG_NAME_2 );
            }
        }

        // if value is null or blank append the default registry name
        if ( ( value == null ) || ( value.trim().length() == 0 ) ) {
          if ( RMI_ALF_NAME == property ) {
            name = name + "/RMIALF";
          } else if ( RMI_SHUTDOWN_NAME == property ) {
            name = name + "/RMIShutDown";
          }
        }
        // otherwise append the value
        else {
          name = name + "/" + value;
        }

        return name;
    }

    public void sendBeaconActive() {
        // The beacon exists only after initServer has created it; an interrupt during the
        // two-second pause just cuts the pause short before the broadcast.
        if (m_beacon != null) {

            // wait a little before broadcasting
            try { Thread.sleep(2000); } catch (Exception ignore) {}

            m_logger.info("Broadcast beacon ACTIVE...");
            m_beacon.notifyACTIVE();
        }
    }

  /**
  * Empty call allows one to test that there is something listening on the other
  * side, and whatever the server router sends says: "I'm here".
  */
  public boolean ping()
  {
    // Takes no lock and makes no ban check, so it answers even while calculations are blocked or
    // the caller is banned.
    return true;
  }

    /**
     * @see RMIALF#addMonitor
     */
    public void addMonitor(String p_ip) throws RemoteException {
        // Passed straight to the service without calcLock or checkBanned, so it is accepted during
        // a shutdown and from banned hosts.
        m_server.addMonitor(p_ip);
    }

    public static void main( String[] args )
    {
        try
        {
            // Built with a null service because the service class name is known only after
            // initServer loads the server properties; m_server is assigned just below.
            RMIALFImp l_rmiALF = new RMIALFImp( null );
            l_rmiALF.initServer();
            // A missing AnalyticsService entry gives null, Class.forName then throws, and the
            // catch logs the failure and exits with status 1.
            l_rmiALF.m_server = (AnalyticsService)Class.forName( m_serverProperties.getProperty( TAG_ANALYTICS_SERVICE ) )
                .getDeclaredConstructor().newInstance();

            String l_url = l_rmiALF.getBindName( RMI_ALF_NAME );
            // rebind replaces any existing binding under this name, so the new instance takes
            // calculation traffic before a running instance is told to shut down.
            Naming.rebind( l_url, l_rmiALF );
            m_logger.info( "RMIALF bound: " + l_url );

            bindShutDownObj( l_rmiALF );
            // The test goes through the local calculate method, so its lock and ban check run too;
            // a failure is only logged, and startup still reaches the beacon broadcast.
            l_rmiALF.testCalculation();
            l_rmiALF.sendBeaconActive();
        }
        catch ( Exception e )
        {
            System.err.println( "ALF server failed to start: " + e );
            m_logger.fatal( "ALF server failed to start", e );
            System.exit( 1 );
        }
    }

    /**
     * Looks up the shutdown name first; any object found there has its shutdownServer called
     * remotely, which waits on that instance for its running calculations, and then this instance
     * is rebound under the same name. Every failure is logged rather than thrown, so startup
     * continues even without a registry.
     */
    public static void bindShutDownObj( RMIALFImp p_rmiALF )
    {

        // set up the bind
        String l_url = p_rmiALF.getBindName( RMI_SHUTDOWN_NAME );

        RMIShutDown l_shutDownObject = null;

        // is there currently an RMIShutDown object bound (ie another instance of the ALF server)?
        try {

            m_logger.info("Looking up in rmiregistry: " + l_url);
            l_shutDownObject = (RMIShutDown)Naming.lookup( l_url );

            // if an RMIShutDown object is found the shutdown it
            if( l_shutDownObject != null )
            {
                m_logger.info("Shutting down old server");
                // This remote call normally returns once the other instance has passed its
                // calcMasterLock, since that instance exits from separate threads.
                l_shutDownObject.shutdownServer();
            }

        } catch ( NotBoundException nbe ) {
            m_logger.warn("No RMIShutDown object found in registry");
        } catch (RemoteException re) {
            m_logger.warn( "Unable to shutdown server" );
        } catch (MalformedURLException murle) {
            m_logger.error( "URL is incorrect" );
        }

        try {

            // now re-bind this new server as the RMIShutDown so this becomes accessible
            Naming.rebind( l_url, p_rmiALF );
            m_logger.info( "RMIShutDown bound!" );

        } catch ( RemoteException re ) {
            m_logger.warn( "Unable to connect to rmi registry" );
        } catch ( MalformedURLException murle ) {
            m_logger.error( "URL is incorrect" );
        }
    }

    /**
     * Requests a swap rate price plus PV and yield curve risk for one sample swap in a single
     * descriptor, marked for bulk calculation and serialized parameter access, then hands it to
     * calculateSwap.
     */
    public void testCalculation() {
        // Set up calculation
        ALFCalculationDescriptorInterface l_calcDescriptorSwap = new ALFCalculationDescriptor();

        // Add calculation
        l_calcDescriptorSwap.addCalculation(Operation.PRICE, Strategy.SWAP_RATE);
        l_calcDescriptorSwap.addCalculation(Operation.RISK, Strategy.PV);
        l_calcDescriptorSwap.addCalculation(Operation.RISK, Strategy.YIELD_CURVE_RISK);

        // set bulk-calculation
        l_calcDescriptorSwap.setBulkCalculation( true );

        // set parameters access
        l_calcDescriptorSwap.setSerializedDataParameterAccess( true );

        m_logger.debug( "Performing a test calculation." );

        calculateSwap( l_calcDescriptorSwap );
    }

    /**
     * Builds two legs in one currency whose notionals are equal in size and opposite in sign: leg
     * type 0 carries a fixed rate and leg type 1 a single float reset; the deal goes into a
     * security container with "n/a" for both string arguments.
     */
    public static GFISecurityContainerInterface getSwap()  {

        GFISwapDealEntity l_swapEntity = new GFISwapDealEntity();

        GFISwapLegSubEntity l_fixedLeg = new GFISwapLegSubEntity();
        GFISwapLegSubEntity l_floatLeg = new GFISwapLegSubEntity();

        l_fixedLeg.setCcy( "GBP" );
        l_fixedLeg.setNotional(  34000000.00);
        l_fixedLeg.setStartDate( "20060526" );
        l_fixedLeg.setMaturityDate( "20110526" );
        l_fixedLeg.setRate(  3.4500);
        l_fixedLeg.setRateDesc( "fixed" );
        l_fixedLeg.setLegType( 0 );

        l_floatLeg.setCcy( "GBP" );
        l_floatLeg.setNotional( -34000000.00);
        l_floatLeg.setStartDate( "20060526" );
        l_floatLeg.setMaturityDate( "20110526" );
        l_floatLeg.setRateDesc( "float" );
        l_floatLeg.setResets( 0, 3.7500 );
        l_floatLeg.setNumberOfResets(1);
        l_floatLeg.setLegType( 1 );

        l_swapEntity.addSwapLegSubEntity ( l_fixedLeg );
        l_swapEntity.addSwapLegSubEntity ( l_floatLeg );

        l_swapEntity.setAnlySecClss( SecClassification.SWAPDEAL.getGFIId() );
        m_logger.debug( "Securiy passed in: \n" + l_swapEntity );

        return ContainerUtils.createUnSynchronizedSecurityContainer( l_swapEntity, "n/a", "n/a" );
    }

    public static ALFSwapCurveInputOutput getCurve()  {

        // tenors and rates are paired by index and both hold 19 entries; the trailing commas add
        // no element.
        String[] tenors = {"1M","2M","3M","2S","3S","4S","5S","6S","7S","8S","9S","10S","12S","15S","20S","25S","30S", "40S", "50S",};
        double[]   rates = {4.5800,4.6000,4.6300,4.79109,4.82609,4.83095,4.82581,4.82012,4.80942,4.79498,4.77804,4.75554,4.71054,4.64582,4.54111,4.45389,4.38667,4.29167,4.22417,};
        return new ALFSwapCurveInputOutput( "GBP", "20060526", tenors, rates );
    }

    /*--------------------------- Perform Calculations --------------------------*/

    /**
     * Populates <code>ALFDataContainer</code> with some dummy data and
     * performs calculation on the data.
     */
    private void calculateSwap( ALFCalculationDescriptorInterface p_calcDescriptor )
    {
        // Create data container
        ALFDataContainer l_dataContainer = new ALFDataContainer();

        // create the input and output objects to be passed into the dataContainer
        IOHolder l_input = new IOHolder();

        // set the inputs
        l_input.put( IO.SWAP_CURVE, getCurve() );

        // Put in override indicative flag
        l_input.put( IO.OVERRIDE_INDICATIVE, Boolean.TRUE );
        l_input.put( IO.RETAIN_INDICATIVE, Boolean.TRUE );

        // The key returned by put is the only handle later used to read this security's output in
        // logOutput.
        ALFDataKeyInterface l_key = l_dataContainer.put( getSwap(), l_input );

        // Create calculation request
        ALFCalculationRequestInterface l_calcRequest = new ALFCalculationRequest();

        // Put descriptor and data container into request
        l_calcRequest.put( p_calcDescriptor, l_dataContainer );

        try
        {
            // Just use remote object as analytics service
            this.calculate( l_calcRequest );

        } catch ( RemoteException l_re ) {
            // On a remote failure the request is logged and output logging is skipped, with
            // nothing thrown to testCalculation; on success logOutput reads from l_calcRequest
            // itself, not from the value calculate returns.
            m_logger.error( new StringBuffer( " Error calculating rate: " ).append( l_calcRequest ), l_re );
            return;
        }

        // Log output
        logOutput( l_calcRequest, p_calcDescriptor, l_key );
    }

    /**
     * A little logging.
     */
    private void logOutput( ALFCalculationRequestInterface p_request, ALFCalculationDescriptorInterface p_calcDesc, ALFDataKeyInterface p_key )
    {

        ALFDataContainerInterface l_dataContainer = p_request.getDataContainer( p_calcDesc );
        IOHolder   l_output                       = l_dataContainer.getOutput( p_key );
        Double     l_retVal                       = (Double)l_output.get( IO.SWAP_RATE);
        Double     l_pv                           = (Double)l_output.get( IO.PV);
        ALFYieldCurveRiskInputOutput l_ycr        = (ALFYieldCurveRiskInputOutput)l_output.get( IO.YIELD_CURVE_RISK);

        // A null swap rate ends logging early, before the error listing; PV and risk may still be
        // null and are then logged as null.
        if ( null == l_retVal )
        {
            m_logger.error( new StringBuffer( " Error calculating yield for calculation: " ).append( p_request ) );
            return;
        }

        // get the errors if any
        ParameterUtils.logErrors( p_request, m_logger, Level.ERROR );

        // LOG4J controls the use of this filter...
        if ( m_logger.isInfoEnabled() )
        {
         m_logger.info( new StringBuffer( "Rate returned from ALF: " ).append( l_retVal ) );
         m_logger.info( new StringBuffer( "PV returned from ALF: " ).append( l_pv ) );
         m_logger.info( new StringBuffer( "YCRisk returned from ALF: " ).append( l_ycr ) );
         m_logger.info( new StringBuffer( "YCRisk currency returned from ALF: " ).append( null == l_ycr ? "null" : l_ycr.getCurrency() ) );
        }
    }

    private boolean wasSuccessful( IOHolder p_output )
    {
        boolean l_success = true;

        if (p_output != null)
        {
            ArrayList errs = (ArrayList)p_output.get( IO.ERRORS );
            if (errs != null)
            {
                l_success = false;

                m_logger.warn("Initialization Error: # of errors = " + errs.size());
                Iterator i = errs.iterator();
                while ( i.hasNext() ) {
                    Exception e = (Exception)i.next();
                    m_logger.debug(e.toString());
                }

            }
            else
            {
                l_success = true;
            }
        }
        else
        {
            l_success = false;
        }
        return l_success;
    }
 }
