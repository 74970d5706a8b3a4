/*
 * Sends every parsed input set, in order, through one ALWrapper and prints each result, any
 * returned errors and the elapsed milliseconds. The constructor creates the wrapper, snapshots the
 * shared input list and reads the required FWD_SETTLE_DATE system property. It exits the whole
 * process if the wrapper cannot be created or the property is missing. run builds an IOHolder for
 * each entry, calls calculate and hands the output to readIOHolder for printing.
 */
package com.qualemex.gfi.analytics.client;

import com.qualemex.gfi.analytics.clientwrap.ALWrapper;
import com.qualemex.gfi.analytics.common.exception.AnalyticsException;
import com.qualemex.gfi.analytics.library.IO;
import com.qualemex.gfi.analytics.library.IOHolder;
import com.qualemex.gfi.analytics.library.Strategy;

import java.util.ArrayList;

/**
 * This class implements the Runnable interface.  The run method
 * loops through each variable set, sends the request and prints
 * the result and the calculation time.
 */
public class ALWrapperThread implements Runnable
{
  /**
   * If construction throws AnalyticsException, the constructor prints that failure and ends the
   * process.
   */
  private ALWrapper m_wrapper = null;
  /**
   * Array copy of the input list taken at construction, so entries added to the list afterwards
   * are not seen by this thread.
   */
  private Object[] m_variables = null;
  /**
   * Used only for FWD_PRICE requests, as their forward settle date input.
   */
  private String m_fwdStlmDt = null;

  public ALWrapperThread( ArrayList p_variables )
  {
    try
    {
      m_wrapper = new ALWrapper();
    }
    catch ( AnalyticsException ae )
    {
      System.out.println( "Caught AnalyticsException: " + ae.getMessage() );
      System.exit( -1 );
    }

    m_variables = p_variables.toArray();

    // Checked in each thread's constructor; because createAndStartThreads builds every thread
    // before starting any, a missing property stops the process before any request runs.
    if ( null == System.getProperty( "FWD_SETTLE_DATE" ) )
    {
      System.err.println( "Missing FWD_SETTLE_DATE definition." );
      System.err.println( "Please included -DFWD_SETTLE_DATE in the command line." );
      System.exit( -1 );
    }
    else
    {
      m_fwdStlmDt = System.getProperty( "FWD_SETTLE_DATE" );
    }

  }

  public void run()
  {
    for ( int i = 0; i < m_variables.length; i++ )
    {
      InputVariables l_iv = (InputVariables)m_variables[i];
      IOHolder in = new IOHolder();
      IOHolder out = null;

      // Every request carries the entry's IO type and value; if parsing left either one null, the
      // null is passed to add as it is.
      in.add( l_iv.getIOType(), l_iv.getInputVal() );
      // Strategies are compared by identity, which matches because setStrategy stores the static
      // constant object itself.
      if ( l_iv.getStrategy() == Strategy.FWD_PRICE )
      {
        // FWD_PRICE requests also get a forward settle date and a yield to maturity, and the yield
        // is fixed at 7.5 for every such request.
        in.add( IO.FWD_SETTLE_DATE, m_fwdStlmDt );
        in.add( IO.YIELD_TO_MATURITY, new Double( 7.5d ) );
      }

      // The timing covers only the calculate call, not building the input or printing; for
      // example, readings of 1000 and 1042 print a Calc Time of 42.
      long time1 = System.currentTimeMillis();
      out = m_wrapper.calculate( l_iv.getId(),
                                 l_iv.getIdType(),
                                 l_iv.getOperation(),
                                 l_iv.getStrategy(),
                                 in,
                                 l_iv.getStlmDt(),
                                 "NOTNEEDED" );
      long time2 = System.currentTimeMillis();

      readIOHolder( l_iv.getStrategy(), out );
      System.out.println( "Thread\t" + Thread.currentThread().getName() + "\t" +
                          "Iteration #\t" + i + "\t" +
                          "Calc Time\t" + (time2-time1) );
    }
  }

  /**
   * Prints the one output value whose IO key matches the strategy, then the messages of any errors
   * the wrapper returned.
   */
  public void readIOHolder( Strategy p_strategy, IOHolder p_out )
  {
    if ( p_strategy == Strategy.FWD_PRICE )
    {
      System.out.println( "Result (FWD_PRICE)\t" + p_out.get( IO.FWD_PRICE ) );
    }
    else if ( p_strategy == Strategy.YIELD_TO_MATURITY )
    {
      System.out.println( "Result (YIELD_TO_MATURITY)\t" + p_out.get( IO.YIELD_TO_MATURITY) );
    }
    else if ( p_strategy == Strategy.DV01 )
    {
      System.out.println( "Result (DV01)\t" + p_out.get( IO.DV01) );
    }
    else if ( p_strategy == Strategy.PRICE )
    {
      System.out.println( "Result (PRICE)\t" + p_out.get( IO.PRICE) );
    }
    else if ( p_strategy == Strategy.PRICE_TO_MATURITY )
    {
      System.out.println( "Result (PRICE_TO_MATURITY)\t" + p_out.get( IO.PRICE_TO_MATURITY) );
    }
    else if ( p_strategy == Strategy.YIELD )
    {
      System.out.println( "Result (YIELD)\t" + p_out.get( IO.YIELD) );
    }
    else if ( p_strategy == Strategy.PV01 )
    {
      System.out.println( "Result (PV01)\t" + p_out.get( IO.PV01) );
    }
    else if ( p_strategy == Strategy.HEDGE_RATIO )
    {
      System.out.println( "Result (HEDGE_RATIO)\t" + p_out.get( IO.HEDGE_RATIO) );
    }
    else if ( p_strategy == Strategy.MOD_DURATION )
    {
      System.out.println( "Result (MOD_DURATION)\t" + p_out.get( IO.MOD_DURATION) );
    }
    else
    {
      System.out.println( "Unrecognized Strategy");
    }

    // The errors entry is used only when it is an ArrayList; a value of any other type is ignored.
    if (p_out.get( IO.ERRORS )!= null && p_out.get( IO.ERRORS ) instanceof ArrayList)
    {
      ArrayList e = (ArrayList)p_out.get(IO.ERRORS);
      StringBuffer errMsg = new StringBuffer();
      // An empty list still prints a blank line, since errMsg is printed whatever its size;
      // entries that are not Exceptions add nothing to the message.
      if (e.size() > 0)
      {
        errMsg.append(" Errors found: " + e.size());
        for (int i = 0; i < e.size(); i++)
        {
          if (e.get(i) != null && e.get(i) instanceof Exception)
          {
            Exception ex = (Exception)e.get(i);
            errMsg.append(ex.getMessage() + " ");
          }
        }
      }
      System.out.println( errMsg.toString() );
    }
  }
}
