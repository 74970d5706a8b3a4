/*
 * Console client for the remote calculation service. It builds an RMI registry URL from
 * alfserver.properties, looks up the RMIALF remote object and sends one ignored warm-up request.
 * It then runs six timed calculate calls: yield for two bonds, forward price for the same two, and
 * hedge ratio for two more. Each builder method returns a DataParameters holding one bond, its
 * dates and an input IOHolder. processALFOutput prints any errors and known results from each
 * reply. The CalcParameters in use is replaced between groups, so each builder must run after the
 * matching CalcParameters has been set in main.
 */
package com.qualemex.gfi.analytics.rmi;

import com.qualemex.gfi.analytics.library.CalcParameters;
import com.qualemex.gfi.analytics.library.DataParameters;
import com.qualemex.gfi.analytics.library.IO;
import com.qualemex.gfi.analytics.library.IOHolder;
import com.qualemex.gfi.analytics.library.Operation;
import com.qualemex.gfi.analytics.library.Strategy;

import gfinet.entities.GFIBondEntity;
import gfinet.entities.GFIEntityList;
import gfinet.entities.GFISecurityContainerEntity;
import gfinet.entities.GFISecurityEntity;

import java.io.InputStream;
import java.rmi.Naming;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;

/**
 * Tests only the RMI interface of ALF
 * 
 */
public class RMIALFTest {
	
	// Tags to be refered in alfserver.properties
	private static final String TAG_SERVER_HOSTNAME = "HostName";
	private static final String TAG_SERVER_PORTNUM = "PortNumber";
	private static final String TAG_RMI_REG_NAME = "RMIName";
	
	/*
	 * Reads alfserver.properties file to get the binding name
	 * 
	 */
	public static String getBindName() throws Exception {
		
		// The URL is assembled in the form //host[:port]/name, which is the form Naming.lookup
		// expects.
		String name = "//";
		Properties serverProperties = new Properties();
		// Looked up on the system class path; if the file is missing the stream is null and
		// Properties.load throws NullPointerException.
		try (InputStream is = ClassLoader.getSystemResourceAsStream("alfserver.properties")) {
			serverProperties.load(is);
		}
			
		String value = (String)serverProperties.get(TAG_SERVER_HOSTNAME);
		// Blank or absent HostName falls back to localhost; a non-blank value is appended
		// untrimmed, so surrounding spaces stay in the URL.
		if (value == null || value.trim().length() == 0) {
			name = name + "localhost";
		} else {
			name = name + value;
		}
				
		value = (String)serverProperties.get(TAG_SERVER_PORTNUM);
		// The colon and port are added only for a non-blank value; without them Naming uses the
		// default registry port.
		if (value != null && value.trim().length() > 0)
			name = name + ":" + value;
		
		value = (String)serverProperties.get(TAG_RMI_REG_NAME);
		// Example: HostName absent, PortNumber 1099, RMIName absent gives //localhost:1099/RMIALF.
		if (value != null && value.trim().length() > 0)
			name = name + "/" + value;
		else
			name = name + "/RMIALF";
		
		return name;
	}
	
	/**
	 * Run tests on various entities.
	 * @param args
	 */
	public static void main(String[] args) 
	{
		IOHolder output=null;
		DataParameters dataParam = null;
		CalcParameters calcParam = null;
		
		try
		{
			String name = getBindName();
			System.out.println("RMI registry name: " + name);
			
			// The registry returns the stub for the bound name; the cast to RMIALF fails if
			// something else is bound there.
			RMIALF rmiALF = (RMIALF) Naming.lookup(name);
			
			// Warm-up call; any failure is ignored
			calcParam = new CalcParameters(Operation.YIELD, Strategy.YIELD_TO_MATURITY, false);
			// Sends a request for an empty security container so that first-call setup on both
			// ends happens before timing starts; any exception, remote or not, is swallowed.
			try { rmiALF.calculate(calcParam, new DataParameters(new GFISecurityContainerEntity()));}
			catch(Exception e1){}
			
			long t1, t2;
			
			// Govt: P-->Y
			t1 = System.currentTimeMillis();
			System.out.println("\nTesting Govt calculation");
			dataParam = createGovtDataParam();
			// Each timed interval covers building the parameters, the remote round trip and
			// printing the output, not only the calculation itself.
			output = rmiALF.calculate(calcParam, dataParam);
			processALFOutput(output);
			t2 = System.currentTimeMillis();
			System.out.println("Time taken to do govt calculation(p-2-y): " + (t2 - t1));

			// Euro: P-->Y
			t1 = System.currentTimeMillis();
			System.out.println("\nTesting Euro calculation");
			dataParam = createEuroDataParam();
			output = rmiALF.calculate(calcParam, dataParam);
			processALFOutput(output);
			t2 = System.currentTimeMillis();
			System.out.println("Time taken to do euro calculation(p-2-y): " + (t2 - t1));

			// Change calc param
			calcParam = new CalcParameters(Operation.PRICE, Strategy.FWD_PRICE, false);

			// Govt: P-->P
			t1 = System.currentTimeMillis();
			System.out.println("\nTesting Govt Fwd calculation");
			// The forward builders add a yield and a forward settle date to the price input, to go
			// with the PRICE/FWD_PRICE parameters set just above.
			dataParam = createGovtFwdDataParam();
			output = rmiALF.calculate(calcParam, dataParam);
			processALFOutput(output);
			t2 = System.currentTimeMillis();
			System.out.println("Time taken to do govt calculation(fwd-p): " + (t2 - t1));

			// Euro: P-->P
			t1 = System.currentTimeMillis();
			System.out.println("\nTesting Euro Fwd calculation");
			dataParam = createEuroFwdDataParam();
			output = rmiALF.calculate(calcParam, dataParam);
			processALFOutput(output);
			t2 = System.currentTimeMillis();
			System.out.println("Time taken to do euro calculation(fwd-p): " + (t2 - t1));
			
			// Change calc param
			calcParam = new CalcParameters(Operation.RISK, Strategy.HEDGE_RATIO, false);

			// Agcy: Hedge Ratio
			t1 = System.currentTimeMillis();
			System.out.println("\nTesting Agcy Hedge-Ratio calculation");
			// Hedge-ratio inputs carry a second, nested DataParameters for the hedge bond, built
			// inside createAgcyHRDataParam.
			dataParam = createAgcyHRDataParam();
			output = rmiALF.calculate(calcParam, dataParam);
			processALFOutput(output);
			t2 = System.currentTimeMillis();
			System.out.println("Time taken to do agcy calculation(hr): " + (t2 - t1));

			// Corp: Hedge Ratio
			t1 = System.currentTimeMillis();
			System.out.println("\nTesting Corp Hedge-Ratio calculation");
			dataParam = createCorpHRDataParam();
			output = rmiALF.calculate(calcParam, dataParam);
			processALFOutput(output);
			t2 = System.currentTimeMillis();
			System.out.println("Time taken to do corp calculation(hr): " + (t2 - t1));
			
			System.out.println("RMIALF Testing done!");
			
		}
		catch (Exception e)
		{			
			// Any exception ends the run here, so the calculations after the failing one are
			// skipped.
			System.err.println("RMIALF Exception: " + e.getMessage());
			e.printStackTrace();
		}
    }
			
	/*
	 * Euro Data param
	 */
	 // Cusip: 99350M9B7
	public static DataParameters createEuroDataParam() throws Exception {
		// Both holders start empty; the caller prints the IOHolder returned by calculate, not this
		// output holder.
		IOHolder input = new IOHolder();
		IOHolder output = new IOHolder();

		GFIEntityList elist = new GFIEntityList();

		GFISecurityEntity sec = new GFIBondEntity();

		sec.setFiAltI("99350M9B7");
		sec.setFiAltTyp("CUSP");

		GFISecurityContainerEntity secCont = new GFISecurityContainerEntity();

		elist.add(sec);

		secCont.setTrdD("20021027");
		secCont.setStlmD("20021030");

		secCont.setSecurityList(elist);
		// The price is the only input, so with the YIELD operation set in main the server is asked
		// for the matching yield.
		input.add(IO.PRICE, new Double(100.0));

		DataParameters dataParam = new DataParameters(secCont);

		dataParam.setInput(input);
		dataParam.setOutput(output);

		return dataParam;
	}

	
	/*
	 * Govt Data parameter
	 */
	public static DataParameters createGovtDataParam() throws Exception {
		// Same shape as createEuroDataParam, with only the bond identifier changed.
		IOHolder input = new IOHolder();
		IOHolder output = new IOHolder();

		GFIEntityList elist = new GFIEntityList();

		GFISecurityEntity sec = new GFIBondEntity();

		sec.setFiAltI("912828AJ9");
		sec.setFiAltTyp("CUSP");

		GFISecurityContainerEntity secCont = new GFISecurityContainerEntity();

		elist.add(sec);

		secCont.setTrdD("20021027");
		secCont.setStlmD("20021030");

		secCont.setSecurityList(elist);
		input.add(IO.PRICE, new Double(100.0));
		
		DataParameters dataParam = new DataParameters(secCont);
		
		dataParam.setInput(input);
		dataParam.setOutput(output);
		
		return dataParam;
	}

	/*
	 * Euro forward Data param
	 */
	public static DataParameters createEuroFwdDataParam() throws Exception {
		IOHolder input = new IOHolder();
		IOHolder output = new IOHolder();

		GFIEntityList elist = new GFIEntityList();

		GFISecurityEntity sec = new GFIBondEntity();

		sec.setFiAltI("99350M9B7");
		sec.setFiAltTyp("CUSP");

		GFISecurityContainerEntity secCont = new GFISecurityContainerEntity();

		elist.add(sec);

		secCont.setTrdD("20021027");
		secCont.setStlmD("20021030");
		secCont.setSecurityList(elist);
		
		input.add(IO.PRICE, new Double(100.0));
		// Unlike the plain builders, the input also holds a yield of 4.0 and a forward settle date
		// string alongside the price of 100.
		input.add(IO.YIELD_TO_MATURITY, new Double(4.0));
		input.add(IO.FWD_SETTLE_DATE,"20021101");

		DataParameters dataParam = new DataParameters(secCont);
		
		dataParam.setInput(input);
		dataParam.setOutput(output);
		
		return dataParam;
	}

	
	/*
	 * Govt forward Data parameter
	 */
	public static DataParameters createGovtFwdDataParam() throws Exception {
		// Identical to createEuroFwdDataParam apart from the bond identifier.
		IOHolder input = new IOHolder();
		IOHolder output = new IOHolder();

		GFIEntityList elist = new GFIEntityList();

		GFISecurityEntity sec = new GFIBondEntity();

		sec.setFiAltI("912828AJ9");
		sec.setFiAltTyp("CUSP");

		GFISecurityContainerEntity secCont = new GFISecurityContainerEntity();

		elist.add(sec);

		secCont.setTrdD("20021027");
		secCont.setStlmD("20021030");
		secCont.setSecurityList(elist);

		input.add(IO.PRICE, new Double(100.0));
		input.add(IO.YIELD_TO_MATURITY, new Double(4.0));
		input.add(IO.FWD_SETTLE_DATE,"20021101");

		DataParameters dataParam = new DataParameters(secCont);
		
		dataParam.setInput(input);
		dataParam.setOutput(output);
		
		return dataParam;
	}

	/*
	 * Agency data parameter with Hedge Ratio
	 */
	public static DataParameters createAgcyHRDataParam() throws Exception {
		IOHolder input = new IOHolder();
		IOHolder output = new IOHolder();

		GFIEntityList elist = new GFIEntityList();

		GFISecurityEntity sec = new GFIBondEntity();

		sec.setFiAltI("313586UV9");
		sec.setFiAltTyp("CUSP");

		GFISecurityContainerEntity secCont = new GFISecurityContainerEntity();

		elist.add(sec);

		secCont.setTrdD("20021027");
		secCont.setStlmD("20021030");
		secCont.setSecurityList(elist);

		// The main bond's price is 95, while the hedge bond built below is priced at 100.
		input.add(IO.PRICE, new Double(95.0));

		//---------------------------------------------------------------
		IOHolder in2 = new IOHolder();
		// The hedge bond gets its own input and output holders, because it travels as a full
		// DataParameters inside the main request's input.
		IOHolder out2 = new IOHolder();

		GFIEntityList  hlist = new GFIEntityList();

		GFISecurityEntity hedge = new GFIBondEntity();

		hedge.setFiAltI("912828AJ9");
		hedge.setFiAltTyp("CUSP");

		GFISecurityContainerEntity hedgeCont = new GFISecurityContainerEntity();

		hlist.add(hedge);

		hedgeCont.setTrdD("20021027");
		hedgeCont.setStlmD("20021030");
		hedgeCont.setSecurityList(hlist);

		// Create Data parameter
		DataParameters hedgeData = new DataParameters(hedgeCont);

		in2.add(IO.PRICE, new Double(100.0));
		hedgeData.setInput(in2);
		hedgeData.setOutput(out2);
		//---------------------------------------------------------------
		input.add(IO.HEDGE_BOND, hedgeData);

		// The hedge DataParameters was added to input before input is attached here, so one object
		// graph carries both securities.
		DataParameters dataParam = new DataParameters(secCont);
		
		dataParam.setInput(input);
		dataParam.setOutput(output);
		
		return dataParam;
	}

	
	/*
	 * Data parameter for corp/muni/non-usg
	 */
	public static DataParameters createCorpHRDataParam() throws Exception {
		// Differs from createAgcyHRDataParam only in the main bond's identifier; the hedge bond
		// and both prices are the same.
		IOHolder input = new IOHolder();
		IOHolder output = new IOHolder();

		GFIEntityList elist = new GFIEntityList();

		GFISecurityEntity sec = new GFIBondEntity();

		sec.setFiAltI("00209AAF3");
		sec.setFiAltTyp("CUSP");

		GFISecurityContainerEntity secCont = new GFISecurityContainerEntity();

		elist.add(sec);

		secCont.setTrdD("20021027");
		secCont.setStlmD("20021030");
		secCont.setSecurityList(elist);
		
		input.add(IO.PRICE, new Double(95.0));

		//---------------------------------------------------------------
		IOHolder in2 = new IOHolder();
		IOHolder out2 = new IOHolder();

		GFIEntityList  hlist = new GFIEntityList();

		GFISecurityEntity hedge = new GFIBondEntity();

		hedge.setFiAltI("912828AJ9");
		hedge.setFiAltTyp("CUSP");

		GFISecurityContainerEntity hedgeCont = new GFISecurityContainerEntity();

		hlist.add(hedge);

		hedgeCont.setTrdD("20021027");
		hedgeCont.setStlmD("20021030");
		hedgeCont.setSecurityList(hlist);

		// Create Data parameter
		DataParameters hedgeData = new DataParameters(hedgeCont);

		in2.add(IO.PRICE, new Double(100.0));
		hedgeData.setInput(in2);
		hedgeData.setOutput(out2);
		//---------------------------------------------------------------
		input.add(IO.HEDGE_BOND, hedgeData);

		DataParameters dataParam = new DataParameters(secCont);
		
		dataParam.setInput(input);
		dataParam.setOutput(output);
		
		return dataParam;
	}

	/*
	 * Processes the calculation Ouput
	 */
	public static void processALFOutput(IOHolder output) throws Exception {
		
		// A null reply prints nothing.
		if (output == null)
			return;

 		// The errors entry is read as a raw list whose elements are cast to Exception below; each
 		// one has its stack trace and then its text printed.
 		ArrayList errors = (ArrayList) output.get(IO.ERRORS);

 		if (errors != null) {
			System.out.println("Size = " + errors.size());

			Iterator i = errors.iterator();
			while (i.hasNext()) {
				Exception e = (Exception) i.next();
				e.printStackTrace();
				System.out.println("ERROR: " + e.toString());				
			}
		}
		
		// The reply is then checked for each of four Double results, and only the keys present are
		// printed, so a yield request shows only the fields the server filled in.
		Double num = (Double) output.get(IO.PRICE);
		
		if (num != null)
			System.out.println("==> Price is: " + num.toString());

		num = (Double) output.get(IO.YIELD_TO_MATURITY);
		
		if (num != null)
			System.out.println("==> Yield to mat is: " + num.toString());

		num = (Double) output.get(IO.FWD_PRICE);
		
		if (num != null)
			System.out.println("==> Fwd Price is: " + num.toString());

		num = (Double) output.get(IO.HEDGE_RATIO);
		
		if (num != null)
			System.out.println("==> Hedge Ratio is: " + num.toString());
	}
}
