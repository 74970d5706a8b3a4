package com.qualemex.gfi.analytics.clientwrap;

import com.qualemex.gfi.analytics.common.exception.AnalyticsException;
import com.qualemex.gfi.analytics.common.exception.AnalyticsWrapperException;
import com.qualemex.gfi.analytics.common.util.ParameterUtils;
import com.qualemex.gfi.analytics.library.CalcParameters;
import com.qualemex.gfi.analytics.library.DataParameters;
import com.qualemex.gfi.analytics.library.IO;
import com.qualemex.gfi.analytics.library.IOHolder;
import com.qualemex.gfi.analytics.library.Library;
import com.qualemex.gfi.analytics.library.Operation;
import com.qualemex.gfi.analytics.library.Strategy;
import com.qualemex.gfi.analytics.library.parameters.ALFCalculationDescriptorInterface;
import com.qualemex.gfi.analytics.library.parameters.ALFCalculationRequestInterface;
import com.qualemex.gfi.analytics.library.parameters.ALFDataContainerInterface;
import com.qualemex.gfi.analytics.library.parameters.ALFDataKeyInterface;
import com.qualemex.gfi.analytics.library.parameters.implementation.ALFCalculationDescriptor;
import com.qualemex.gfi.analytics.library.parameters.implementation.ALFCalculationRequest;
import com.qualemex.gfi.analytics.library.parameters.implementation.ALFDataContainer;
import com.qualemex.gfi.analytics.library.parameters.implementation.ALFDataKey;
import com.qualemex.gfi.analytics.rmi.RMIALF;

import java.net.MalformedURLException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

/**
 * All public API calls to the ALF engine.
 * 
 */
public class ALWrapper {
    /**
     * The Constructor
     */
    public ALWrapper() throws AnalyticsException {
        // An empty string makes setParameters fall back to the default "alfwrapper" resource
        // bundle. Field initializers, including m_clazzName and m_shouldDesync = true, have
        // already run before this line, so error messages built here carry the class name.
        setParameters("");
        connect();
    }

    /**
     * The Constructor
     * 
     * @param bundleName
     */
    public ALWrapper(String bundleName) throws AnalyticsException {
        // A null or empty name selects the default "alfwrapper" bundle. Otherwise the name is
        // resolved by ResourceBundle.getBundle, so it is a bundle base name rather than a file
        // path.
        setParameters(bundleName);
        connect();
    }

    /**
     * The Constructor
     * 
     * @param properties
     */
    public ALWrapper(Properties properties) throws AnalyticsException {
        // Host, port and RMI name must all be present and non-empty, or construction fails with
        // code 6 before any connection is attempted.
        setParameters(properties);
        connect();
    }

    /**
     * Test to see if the xid is valid
     * 
     * @param p_id
     * @return
     */
    private AnalyticsWrapperException testId(String p_id) {
        // Returns null when the id is usable. A null, empty or whitespace-only id yields an error
        // with code 1.
        AnalyticsWrapperException l_error = null;

        if (p_id == null || p_id.trim().length() == 0) {
            l_error = new AnalyticsWrapperException(new StringBuffer(m_clazzName).append("::Invalid Security Identifier").toString(),
                    AnalyticsWrapperException.BAD_PARAMETER_DATA);
        }

        return l_error;
    }

    /**
     * Test to see if the xidType is valie
     * 
     * @param p_idType
     * @return
     */
    private AnalyticsWrapperException testIdType(String p_idType) {
        // Returns null when the type is usable. A null, empty or whitespace-only type yields an
        // error with code 1.
        AnalyticsWrapperException l_error = null;

        if (p_idType == null || p_idType.trim().length() == 0) {
            l_error = new AnalyticsWrapperException(new StringBuffer(m_clazzName).append("::Invalid Security Id Type").toString(),
                    AnalyticsWrapperException.BAD_PARAMETER_DATA);
        }

        return l_error;
    }

    /**
     * Test to see if operation is valid
     */
    private AnalyticsWrapperException testOperation(Operation p_operation) {
        AnalyticsWrapperException l_error = null;
        if (p_operation == null) {
            l_error = new AnalyticsWrapperException(new StringBuffer(m_clazzName).append("::Invalid Null Operation ").toString(),
                    AnalyticsWrapperException.BAD_PARAMETER_DATA);
        }
        return l_error;
    }

    /**
     * Test to see if strategy is valid
     */
    private AnalyticsWrapperException testStrategy(Strategy p_strategy) {
        AnalyticsWrapperException l_error = null;
        if (p_strategy == null) {
            l_error = new AnalyticsWrapperException(new StringBuffer(m_clazzName).append("::Invalid Null Strategy ").toString(),
                    AnalyticsWrapperException.BAD_PARAMETER_DATA);
        }
        return l_error;
    }

    /**
     * Test to see if ioHodler is valid
     */
    private AnalyticsWrapperException testIOHolder(IOHolder p_ioHolder) {
        AnalyticsWrapperException l_error = null;
        if (null == p_ioHolder) {
            l_error = new AnalyticsWrapperException(new StringBuffer(m_clazzName).append(":: null input io holder ").toString(),
                    AnalyticsWrapperException.BAD_PARAMETER_DATA);
        }
        return l_error;
    }

    /**
     * Wrap up an IOHolder to represent error condition
     * 
     * @param p_awe
     * @return a IOHolder with the provided error
     */
    private IOHolder wrapUpError(AnalyticsWrapperException p_awe) {
        // Errors go into a fresh holder under IO.ERRORS, so invalid input is reported in the
        // returned value rather than thrown.
        IOHolder l_errorIOHolder = new IOHolder();
        List l_errorList = new ArrayList();
        l_errorList.add(p_awe);

        l_errorIOHolder.put(IO.ERRORS, l_errorList);
        return l_errorIOHolder;
    }

    /**
     * Validate the calculate input parameters
     * 
     * @param p_id :
     *            the security ID
     * @param p_idType :
     *            the provided security ID type
     * @param p_operation :
     *            the complete Operation should not be null
     * @param p_strategy :
     *            the employed strategy to generate the requested output
     * 
     * @param p_input :
     *            the required input IOHolder
     * @return the error IOHolder as necessary otherwise null should be
     *         returned.
     */
    private IOHolder validateInput(String p_id, String p_idType, Operation p_operation, Strategy p_strategy, IOHolder p_input) {

        // Checks run in a fixed order and stop at the first failure, so the caller sees only one
        // error even when several parameters are bad.
        AnalyticsWrapperException l_errorHolder = null;

        // validate the request id
        l_errorHolder = testId(p_id);

        if (null != l_errorHolder) {
            return wrapUpError(l_errorHolder);
        }
        // validate the request id Type
        l_errorHolder = testIdType(p_idType);

        if (null != l_errorHolder) {
            return wrapUpError(l_errorHolder);
        }

        // validate the required operatoin
        l_errorHolder = testOperation(p_operation);

        if (null != l_errorHolder) {
            return wrapUpError(l_errorHolder);
        }

        // validate the required startegy
        l_errorHolder = testStrategy(p_strategy);

        if (null != l_errorHolder) {
            return wrapUpError(l_errorHolder);
        }

        // validate the required input IOHolder
        l_errorHolder = testIOHolder(p_input);

        if (null != l_errorHolder) {
            return wrapUpError(l_errorHolder);
        }

        return null;
    }

    /**
     * The calculation request.
     * 
     * 
     * @param p_id :
     *            the security ID
     * @param p_idType :
     *            the provided security ID type
     * @param p_operation :
     *            the complete Operation should not be null
     * @param p_strategy :
     *            the employed strategy to generate the requested output
     * 
     * @param p_input :
     *            the required input IOHolder
     * @param p_stlDate :
     *            the settlement Date
     * @param p_stlID
     * 
     * @return the output IOHolder of the calculation.
     */
    public IOHolder calculate(String p_id, String p_idType, Operation p_operation, Strategy p_strategy, IOHolder p_input,
            String p_stlDate, String p_stlID) {
        // Passes a null Library, so this overload never supplies a user library.
        return calculate(p_id, p_idType, p_operation, p_strategy, null, p_input, p_stlDate, p_stlID);
    }

    /**
     * Perform a calculation with an optional user defined Library:
     * 
     * @param p_id :
     *            the security ID
     * @param p_idType :
     *            the type of ID
     * @param p_operation :
     *            the complete Operation should not be null
     * @param p_strategy :
     *            the employed strategy to generate the requested output
     * 
     * @param p_library the user's defined Library, may be null
     * @param p_input
     * @param p_stlDate
     * @param stlID
     * @return The Results
     */
    public IOHolder calculate(String p_id, String p_idType, Operation p_operation, Strategy p_strategy, Library p_library,
            IOHolder p_input, String p_stlDate, String stlID)

    {

        // validate the all the input method parameters
        IOHolder l_inputErrors = validateInput(p_id, p_idType, p_operation, p_strategy, p_input);

        // Invalid input returns an error holder without touching the server or the connection.
        if (null != l_inputErrors) {
            return l_inputErrors;
        }

        // The flag stays true unless the ALFIODataParameters key was absent from the
        // configuration. Any value for that key, even empty, keeps copying on.
        if (m_shouldDesync) {
            // create a copy of the input before sending it to the server
            p_input = ParameterUtils.unSyncIOHolder(p_input);
        }

        ALFCalculationRequestInterface l_calcRequest;

        // Create the ALF Calculation Description
        ALFCalculationDescriptorInterface l_calcDescription = new ALFCalculationDescriptor();
        l_calcDescription.addCalculation(p_operation, p_strategy, p_library);
        l_calcDescription.setSerializedDataParameterAccess(true);
        l_calcDescription.setBulkCalculation(true);

        // create the data
        ALFDataContainerInterface l_dataContainer = new ALFDataContainer();
        // The value under IO.TRADE_DATE is cast to String, so it must be a String or null. The
        // returned key is the only handle for reading this security's output back.
        ALFDataKeyInterface l_key = l_dataContainer.put(p_id, p_idType, p_stlDate, (String) p_input.get(IO.TRADE_DATE), p_input);

        // create the request
        l_calcRequest = new ALFCalculationRequest();
        l_calcRequest.put(l_calcDescription, l_dataContainer);

        l_calcRequest = doCalculation(l_calcRequest);
        // Server-side or connection errors are recorded in the request itself, so this may return
        // an output carrying errors instead of throwing.
        return l_calcRequest.getOutput(l_calcDescription, l_key);
    }

    /**
     * The main calculate call, which takes in_custom parameter objects and
     * returns the output
     * 
     * @param p_calcParameters
     * @param p_dataParameters
     */
    public void calculate(CalcParameters p_calcParameters, DataParameters p_dataParameters) throws AnalyticsException {
        // check to see if DataParameters is null
        if (null == p_dataParameters) {
            // Both parameter objects are checked before any conversion, so a null argument always
            // throws code 1 rather than reaching the server.
            throw new AnalyticsWrapperException(m_clazzName + "::DataParameters passed into calculate method is null",
                    AnalyticsWrapperException.BAD_PARAMETER_DATA);
        }
        // check to see if CalcParameters is null
        if (null == p_calcParameters) {
            throw new AnalyticsWrapperException(m_clazzName + "::CalcParameters passed into calculate method is null",
                    AnalyticsWrapperException.BAD_PARAMETER_DATA);
        }
        m_logger.debug("Calculate 1");
        // Key of the security used to look up the output
        ALFDataKey l_key = new ALFDataKey(p_dataParameters.getSecurityContainer());

        m_logger.debug("Calculate 2");
        // Create the ALF Data Containers
        ALFDataContainerInterface l_dataCont = ParameterUtils.convertDataParameters(p_dataParameters);

        m_logger.debug("Calculate 3");
        // Create and save the ALF Calculation Description.
        ALFCalculationDescriptorInterface l_calculation = ParameterUtils.convertCalcParameters(p_calcParameters);
        m_logger.debug("Calculate 4");
        ALFCalculationRequestInterface l_calcRequest = new ALFCalculationRequest();
        m_logger.debug("Calculate 5");
        l_calcRequest.put(l_calculation, l_dataCont);
        m_logger.debug("Calculate 6");

        l_calcRequest = doCalculation(l_calcRequest);
        m_logger.debug("Calculate 7");
        // Results are delivered by mutating p_dataParameters, not by a return value. Connection
        // failures appear as errors inside that output rather than as exceptions.
        p_dataParameters.setOutput(l_calcRequest.getOutput(l_calculation, l_key));
        m_logger.debug("Calculate 8");

    }

    /**
     * The new calculate interface.
     * 
     * @param p_request
     */
    public ALFCalculationRequestInterface calculate(ALFCalculationRequestInterface p_request) throws AnalyticsException {
        if (null == p_request) {
            throw new AnalyticsWrapperException(new StringBuffer(m_clazzName).append("::CalcRequest passed into calculate is null")
                    .toString(), AnalyticsWrapperException.BAD_PARAMETER_DATA);
        }
        // Unlike the other overloads, the caller owns request construction and reads outputs from
        // the returned request.
        return doCalculation(p_request);
    }

    /**
     * Connect to ALF server in calculation request. If fail, then put the
     * proper error message
     * 
     * @param p_request
     * @return true if the ALF server is connected or false
     */
    private boolean calculationConnect(ALFCalculationRequestInterface p_request) {
        // Only AnalyticsWrapperException is caught, which is what connect throws. The failure is
        // attached to the request as a global error, so callers get an answer rather than an
        // exception.
        try {
            this.connect();
            return true;
        } catch (AnalyticsWrapperException l_awe) {
            m_logger.warn(new StringBuffer("Failed to connect to server: ").append(l_awe.getMessage()).toString(), l_awe);

            ArrayList l_errors = new ArrayList();
            l_errors.add(l_awe);
            ParameterUtils.addGlobalError(p_request, l_errors);
            return false;
        }
    }

    /**
     * The main calculation method.
     * 
     * @param p_request
     * @return the results of the request
     */
    private ALFCalculationRequestInterface doCalculation(ALFCalculationRequestInterface p_request) {
        // m_alfSvr is set by the constructors, so this branch matters only if that reference is
        // null at call time.
        if (null == m_alfSvr) {
            if (false == calculationConnect(p_request)) {
                return p_request;
            }
        }

        if (m_logger.isDebugEnabled()) {
            m_logger.debug(new StringBuffer("Making a calculation request with: ").append(p_request).toString());
        }
        try {
            // A RemoteException, which may come from a stale connection, triggers exactly one
            // reconnect and one retry. Other runtime exceptions propagate to the caller.
            return m_alfSvr.calculate(p_request);
        } catch (RemoteException l_re) {
            if (m_logger.isInfoEnabled()) {
                m_logger.info("RemoteException occured, possible connection timeout, attempting to reconnect to server . . .");
            }

            // If there is an error, then reconnect to the server, and if
            // successful,
            // then try it again.
            if (false == calculationConnect(p_request)) {
                // Reconnect failure returns the original request with the connection error added.
                // No second attempt is made.
                return p_request;
            }

            // log the successful reconnection.
            if (m_logger.isInfoEnabled()) {
                m_logger.info("Reconnect successful.");
            }

            // try it again.
            try {
                // This is the last attempt. A further RemoteException is recorded as code 7 and
                // never retried, so a request reaches the server at most twice.
                return m_alfSvr.calculate(p_request);
            } catch (RemoteException l_finalRemoteError) {
                // if error
                wrapUpRemoteException(p_request, l_finalRemoteError);
                return p_request;
            }
        }
    }

    /**
     * the Helper method to wrap up remote exception
     * 
     * @param p_request
     * @param p_re
     */
    private void wrapUpRemoteException(ALFCalculationRequestInterface p_request, RemoteException p_re) {
        // Code 7 distinguishes a failure during the calculation from the connection failures
        // (codes 2 to 5), since a lookup has just succeeded.
        AnalyticsWrapperException l_awe = new AnalyticsWrapperException(new StringBuffer(
                "Able to connect to server but RemoteException occured in calculation: ").append(p_re.getMessage()).toString(),
                AnalyticsWrapperException.CALCULATION_FAILED);

        m_logger.warn("Able to connect to server but RemoteException occured in calculation: ", p_re);

        ArrayList l_errors = new ArrayList();
        l_errors.add(l_awe);
        ParameterUtils.addGlobalError(p_request, l_errors);
    }

    /**
     * Connect to middleware
     */
    private void connect() throws AnalyticsWrapperException {
        // Codes identify the failing setting: 2 is the host, 3 the port, 4 the RMI name, and 5 the
        // lookup. Blank values are rejected here even if the Properties path accepted whitespace.
        if (m_ip == null || m_ip.trim().length() == 0) {
            throw new AnalyticsWrapperException(m_clazzName + "::IP provided is null", AnalyticsWrapperException.INVALID_IP);
        }

        if (m_port == null || m_port.trim().length() == 0) {
            throw new AnalyticsWrapperException(m_clazzName + "::Port provided is null", AnalyticsWrapperException.INVALID_PORT);
        }

        if (m_server == null || m_server.trim().length() == 0) {
            throw new AnalyticsWrapperException(m_clazzName + "::Server Name provided is null",
                    AnalyticsWrapperException.INVALID_SERVER_NAME);
        }
        // Look up the RMIALF server in the registry
        String url = "//" + m_ip + ":" + m_port + "/" + m_server;
        try {
            // The URL has the form //host:port/name, for example host "alfhost", port "1099" and
            // name "ALF" give //alfhost:1099/ALF. If lookup throws, the previous m_alfSvr is left
            // unchanged.
            m_alfSvr = (RMIALF) Naming.lookup(url);
            if (m_alfSvr == null) {
                throw new AnalyticsWrapperException(m_clazzName + "::RMIALF did not connect to ALF Server " + url,
                        AnalyticsWrapperException.SERVER_LOOKUP_FAILED);
            }
        } catch (NotBoundException e) {
            // Each lookup failure is rethrown as code 5 with the URL, and the original exception
            // is not attached.
            throw new AnalyticsWrapperException(m_clazzName + "::registry contacted but name lookup failed for " + url,
                    AnalyticsWrapperException.SERVER_LOOKUP_FAILED);

        } catch (RemoteException e) {
            throw new AnalyticsWrapperException(m_clazzName + "::registry could not be contacted for " + url,
                    AnalyticsWrapperException.SERVER_LOOKUP_FAILED);
        } catch (MalformedURLException e) {
            throw new AnalyticsWrapperException(m_clazzName + "::Host IP or Port incorrectly defined URL: " + url,
                    AnalyticsWrapperException.SERVER_LOOKUP_FAILED);
        }

    }

    /**
     * @param bundleName
     */
    private void setParameters(String bundleName) throws AnalyticsException {

        try {
            ResourceBundle bundle = null;

            // A null or empty name falls back to the "alfwrapper" bundle. A missing bundle or
            // missing required key throws MissingResourceException, reported as code 6.
            if (bundleName != null && bundleName.length() != 0) {
                bundle = ResourceBundle.getBundle(bundleName);
            } else {
                bundle = ResourceBundle.getBundle("alfwrapper");
            }
            m_ip = bundle.getString("ALFServerHost");
            m_port = bundle.getString("ALFServerPort");
            m_server = bundle.getString("ALFRMIName");

            // ALFIODataParameters is optional; without it the input is not copied
            String cfg = bundle.containsKey("ALFIODataParameters") ? bundle.getString("ALFIODataParameters") : null;
            // m_shouldDesync is only ever cleared here, never set, so it relies on its initial
            // value of true.
            if (null == cfg) {
                m_shouldDesync = false;
            }

        } catch (MissingResourceException e) {
            throw new AnalyticsWrapperException(m_clazzName + "::setParameters() " + e.getMessage() + " " + e.getKey(),
                    AnalyticsWrapperException.INVALID_RESOURCES);
        }

    }

    /**
     * @param properties
     * @throws AnalyticsException
     */
    private void setParameters(Properties properties) throws AnalyticsException {
        String cfg;

        // An empty Properties is rejected outright with code 6, before individual keys are
        // checked.
        if (properties == null || properties.size() == 0) {
            throw new AnalyticsWrapperException(m_clazzName + "::setParameters(Properties p)  p is null or has 0 size.",
                    AnalyticsWrapperException.INVALID_RESOURCES);
        }

        // grab the ip address from the hash table, and if not there then throw
        // an exception
        m_ip = properties.getProperty("ALFServerHost");

        // Only null or empty is rejected here. A whitespace-only value passes and is caught later
        // by connect with codes 2 to 4.
        if (m_ip == null || m_ip.length() == 0) {
            throw new AnalyticsWrapperException(m_clazzName + "::setParameters(Properties p)  ALFServerHost not found.",
                    AnalyticsWrapperException.INVALID_RESOURCES);
        }

        // grab the port from the hash table, and if not there then throw an
        // exception
        m_port = properties.getProperty("ALFServerPort");
        if (m_port == null || m_port.length() == 0) {
            throw new AnalyticsWrapperException(m_clazzName + "::setParameters(Properties p) ALFServerPort not found.",
                    AnalyticsWrapperException.INVALID_RESOURCES);
        }

        // grab the server name from the hash table, and if not there throw an
        // exception
        m_server = properties.getProperty("ALFRMIName");
        if (m_server == null || m_server.length() == 0) {
            throw new AnalyticsWrapperException(m_clazzName + "::setParameters(Properties p) ALFRMIName not found.",
                    AnalyticsWrapperException.INVALID_RESOURCES);
        }

        cfg = properties.getProperty("ALFIODataParameters");
        // Same rule as the bundle path: input copying is on only when the ALFIODataParameters key
        // is present.
        if (null == cfg) {
            m_shouldDesync = false;
        }

    }

    /**
     * Test server connection with simple ping
     */
    public boolean ping() {
        try {
            m_logger.info("Got to ALWrapper");
            // This depends on a successful connection from construction. It makes no reconnect
            // attempt and reports a RemoteException as false.
            return m_alfSvr.ping();
        } catch (RemoteException l_re) {
            m_logger.info("Unable to ping!", l_re);
            return false;
        }
    }

    /** The actual ALF server object. */
    private RMIALF m_alfSvr = null;

    /** The name of this object, only to help troubleshoot */
    private String m_clazzName = getClass().getName();

    /** The IP address of the server machine */
    private String m_ip = null;

    /** The port number for the object registry */
    private String m_port = null;

    /** The RMI Server Name */
    private String m_server = null;

    /**
     * Defaults to copying input before sending it to the server. The setParameters methods can
     * only turn this off.
     */
    private boolean m_shouldDesync = true;

    /** The system logger. */
    private static Logger m_logger = Logger.getLogger(ALWrapper.class.getName());

}
