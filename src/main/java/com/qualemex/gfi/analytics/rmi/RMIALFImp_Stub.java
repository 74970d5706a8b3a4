/*
 * Client-side proxy for a remote analytics server: each method packs its arguments into an array
 * and forwards them through the RemoteRef given at construction, which returns the server's reply.
 * Seven reflected Method handles, one per remote operation across RMIALF and RMIShutDown, are
 * looked up once when the class loads and shared by every instance. Each call pairs its Method
 * with a fixed long hash that the server side uses to identify the operation. Every method uses
 * the same exception handling: RemoteException and runtime exceptions pass through unchanged, and
 * any other checked exception is wrapped.
 */
package com.qualemex.gfi.analytics.rmi;

import com.qualemex.gfi.analytics.library.CalcParameters;
import com.qualemex.gfi.analytics.library.DataParameters;
import com.qualemex.gfi.analytics.library.IOHolder;
import com.qualemex.gfi.analytics.library.parameters.ALFCalculationRequestInterface;

import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

public final class RMIALFImp_Stub extends RemoteStub implements RMIALF, RMIShutDown, Remote {
	private static final long serialVersionUID = 2;
	
	/**
	 * Resolved once in the static block below and reused on every call; the numeric suffix only
	 * tells apart the two calculate overloads and the other operations.
	 */
	private static Method $method_addMonitor_0;
	private static Method $method_banHost_1;
	private static Method $method_calculate_2;
	private static Method $method_calculate_3;
	private static Method $method_ping_4;
	private static Method $method_shutdownServer_5;
	private static Method $method_unbanHost_6;

	static {
		try {
			// The parameter type arrays must match the interface signatures exactly.
			$method_addMonitor_0 = RMIALF.class.getMethod("addMonitor", new Class[]{String.class});

			$method_banHost_1 = RMIShutDown.class.getMethod("banHost", new Class[]{String.class});

			$method_calculate_2 =
				RMIALF.class.getMethod("calculate", new Class[]{CalcParameters.class, DataParameters.class});

			$method_calculate_3 =
				RMIALF.class.getMethod("calculate", new Class[]{ALFCalculationRequestInterface.class});

			$method_ping_4 = RMIALF.class.getMethod("ping", new Class[]{});

			$method_shutdownServer_5 = RMIShutDown.class.getMethod("shutdownServer", new Class[]{});

			$method_unbanHost_6 = RMIShutDown.class.getMethod("unbanHost", new Class[]{String.class});
		} catch (NoSuchMethodException nsme) {
			// Turning the checked NoSuchMethodException into an Error makes class initialization
			// fail, so a stub whose interfaces lack one of these signatures can never be built.
			throw new NoSuchMethodError("stub class initialization failed");
		}
	}

	/**
	 * Constructor
	 */
	public RMIALFImp_Stub(RemoteRef ref) {
		// RemoteStub keeps this reference in the inherited field ref, which every remote method
		// below calls through.
		super(ref);
	}
	
	public void addMonitor(String url) throws RemoteException {
		try {
			// RemoteRef.invoke marshals the argument array, sends it together with the method
			// hash, and waits for the reply; the hash must match the server's hash for this exact
			// signature, or the call is rejected.
			ref.invoke(this,
				$method_addMonitor_0,
				new Object[] { url },
				-1496127267885339796L);
		} catch (RuntimeException ex) {
			throw ex;
		} catch (RemoteException ex) {
			throw ex;
		} catch (Exception ex) {
			// The interfaces declare only RemoteException, so any other checked exception raised
			// by invoke is wrapped in UnexpectedException, a RemoteException subtype, rather than
			// leaking an undeclared checked type.
			throw new UnexpectedException("undeclared checked exception", ex);
		}
	}

	/* (non-Javadoc)
	 * @see com.qualemex.gfi.analytics.rmi.RMIShutDown#banHost(java.lang.String)
	 */
	public void banHost(String host) throws RemoteException {
		try {
			ref.invoke(this, $method_banHost_1, new Object[] { host}, -6910525507959297787L);
		} catch (RuntimeException ex) {
			throw ex;
		} catch (RemoteException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new UnexpectedException("undeclared checked exception", ex);
		}
	}

	/* (non-Javadoc)
	 * @see com.qualemex.gfi.analytics.rmi.RMIALF#calculate(com.qualemex.gfi.analytics.library.CalcParameters, com.qualemex.gfi.analytics.library.DataParameters)
	 */
	public IOHolder calculate(CalcParameters calcParams, DataParameters dataParams) throws RemoteException {
		try {
			Object $result =
				ref.invoke(this, $method_calculate_2, new Object[] { calcParams, dataParams }, 1837261515286514787L);
			// invoke returns Object, so the reply is cast to the declared return type; a reply of
			// another type throws ClassCastException, which the RuntimeException branch rethrows.
			return ((IOHolder) $result);
		} catch (RuntimeException ex) {
			throw ex;
		} catch (RemoteException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new UnexpectedException("undeclared checked exception", ex);
		}
	}

	/* (non-Javadoc)
	 * @see com.qualemex.gfi.analytics.rmi.RMIALF#calculate(com.qualemex.gfi.analytics.library.parameters.ALFCalculationRequestInterface)
	 */
	public ALFCalculationRequestInterface calculate(ALFCalculationRequestInterface request) throws RemoteException {
		try {
			Object $result =
				ref.invoke(this,
					$method_calculate_3,
					new Object[] { request },
					-9092357333485207168L);
			return ((ALFCalculationRequestInterface) $result);
		} catch (RuntimeException ex) {
			throw ex;
		} catch (RemoteException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new UnexpectedException("undeclared checked exception", ex);
		}
	}

	/* (non-Javadoc)
	 * @see com.qualemex.gfi.analytics.rmi.RMIALF#ping()
	 */
	public boolean ping() throws RemoteException {
		try {
			// A null argument array is passed because ping takes no parameters.
			Object $result =
				ref.invoke(this, $method_ping_4, null, 587447140426392889L);
			// The boolean reply arrives boxed as a Boolean and is unboxed here.
			return ((Boolean) $result).booleanValue();
		} catch (RuntimeException ex) {
			throw ex;
		} catch (RemoteException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new UnexpectedException("undeclared checked exception", ex);
		}
	}

	/* (non-Javadoc)
	 * @see com.qualemex.gfi.analytics.rmi.RMIShutDown#shutdownServer()
	 */
	public void shutdownServer() throws RemoteException {
		try {
			// Void operation: invoke's return value is ignored and only its exceptions matter.
			ref.invoke(this, $method_shutdownServer_5, null, -20520786979816095L);
		} catch (RuntimeException ex) {
			throw ex;
		} catch (RemoteException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new UnexpectedException("undeclared checked exception", ex);
		}
	}

	/* (non-Javadoc)
	 * @see com.qualemex.gfi.analytics.rmi.RMIShutDown#unbanHost(java.lang.String)
	 */
	public void unbanHost(String host) throws RemoteException {
		try {
			ref.invoke(this, $method_unbanHost_6, new Object[] { host }, 651965740383612134L);
		} catch (RuntimeException ex) {
			throw ex;
		} catch (RemoteException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new UnexpectedException("undeclared checked exception", ex);
		}
	}
}
