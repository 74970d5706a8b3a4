/*
 * Client-side RMI proxy for RMIMonitor: calls to sendRequest are marshalled through the RemoteRef
 * given to its constructor to the remote object that reference points at.
 */
package com.qualemex.gfi.analytics.rmi.monitor;

public final class ALFServerMonitor_Stub
    extends java.rmi.server.RemoteStub
    implements com.qualemex.gfi.analytics.rmi.monitor.RMIMonitor, java.rmi.Remote
{
    private static final long serialVersionUID = 2;
    
    private static java.lang.reflect.Method $method_sendRequest_0;
    
    static {
	try {
	    // Resolved once per class load; if RMIMonitor lacks this signature the class fails to
	    // initialise with NoSuchMethodError.
	    $method_sendRequest_0 = com.qualemex.gfi.analytics.rmi.monitor.RMIMonitor.class.getMethod("sendRequest", new java.lang.Class[] {com.qualemex.gfi.analytics.library.parameters.ALFCalculationRequestInterface.class, java.lang.String.class, java.lang.String.class, int.class});
	} catch (java.lang.NoSuchMethodException e) {
	    throw new java.lang.NoSuchMethodError(
		"stub class initialization failed");
	}
    }
    
    // constructors
    public ALFServerMonitor_Stub(java.rmi.server.RemoteRef ref) {
	super(ref);
    }
    
    // methods from remote interfaces
    
    // implementation of sendRequest(ALFCalculationRequestInterface, String, String, int)
    public void sendRequest(com.qualemex.gfi.analytics.library.parameters.ALFCalculationRequestInterface $param_ALFCalculationRequestInterface_1, java.lang.String $param_String_2, java.lang.String $param_String_3, int $param_int_4)
	throws java.rmi.RemoteException
    {
	try {
	    // The int is boxed because arguments travel as an Object array; the long literal
	    // identifies the method to the remote side.
	    ref.invoke(this, $method_sendRequest_0, new java.lang.Object[] {$param_ALFCalculationRequestInterface_1, $param_String_2, $param_String_3, new java.lang.Integer($param_int_4)}, -1963296390212024130L);
	} catch (java.lang.RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    // Runtime and remote exceptions pass through unchanged; any other checked exception, which
	    // the interface does not declare, is wrapped in UnexpectedException.
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }
}
