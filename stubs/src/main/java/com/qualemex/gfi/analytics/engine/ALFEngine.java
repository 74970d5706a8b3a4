/*
 * Stand-in for the ALF analytics engine, which is not available here. It prices the bonds of its
 * securities file (alf_securities.properties) and swaps on the swap curve given as input, with
 * textbook formulas: per 100 face, yields in % a year compounded at the coupon frequency,
 * Actual/365 year fractions. Each result goes under the IO of its strategy's name; an error goes
 * into that output's IO.ERRORS and the rest of the request goes on.
 */
package com.qualemex.gfi.analytics.engine;

import com.qualemex.gfi.analytics.common.util.ParameterUtils;
import com.qualemex.gfi.analytics.library.AnalyticsService;
import com.qualemex.gfi.analytics.library.CalcParameters;
import com.qualemex.gfi.analytics.library.DataParameters;
import com.qualemex.gfi.analytics.library.IO;
import com.qualemex.gfi.analytics.library.IOHolder;
import com.qualemex.gfi.analytics.library.Strategy;
import com.qualemex.gfi.analytics.library.parameters.ALFCalculationDescriptorInterface;
import com.qualemex.gfi.analytics.library.parameters.ALFCalculationRequestInterface;
import com.qualemex.gfi.analytics.library.parameters.ALFDataContainerInterface;
import com.qualemex.gfi.analytics.library.parameters.ALFDataKeyInterface;
import com.qualemex.gfi.analytics.library.parameters.implementation.ALFCalculationRequest;
import com.qualemex.gfi.analytics.library.parameters.implementation.ALFDataKey;
import com.qualemex.gfi.analytics.library.parameters.implementation.ALFSwapCurveInputOutput;
import com.qualemex.gfi.analytics.library.parameters.implementation.ALFYieldCurveRiskInputOutput;
import com.qualemex.gfi.analytics.rmi.monitor.ALFServerMonitor;
import com.qualemex.gfi.analytics.rmi.monitor.RMIMonitor;

import gfinet.entities.GFISecurityContainerInterface;
import gfinet.entities.GFISecurityEntity;
import gfinet.entities.GFISwapDealEntity;
import gfinet.entities.GFISwapLegSubEntity;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;

public class ALFEngine implements AnalyticsService
{
    private static final String SECURITIES = "alf_securities.properties";

    private static Logger m_logger = Logger.getLogger( ALFEngine.class.getName() );

    private Properties m_securities = new Properties();
    private volatile ALFServerMonitor m_monitor = null;
    private AtomicInteger m_requestCount = new AtomicInteger();

    public ALFEngine() throws IOException
    {
        InputStream l_in = ALFEngine.class.getClassLoader().getResourceAsStream( SECURITIES );
        if ( l_in == null )
        {
            throw new IOException( "Missing " + SECURITIES );
        }
        m_securities.load( l_in );
        l_in.close();
    }

    public ALFCalculationRequestInterface calculate( ALFCalculationRequestInterface p_request )
    {
        long l_start = System.currentTimeMillis();
        Iterator l_descriptors = p_request.getCalculationDescriptors().iterator();
        while ( l_descriptors.hasNext() )
        {
            ALFCalculationDescriptorInterface l_descriptor = (ALFCalculationDescriptorInterface)l_descriptors.next();
            ALFDataContainerInterface l_data = p_request.getDataContainer( l_descriptor );
            Iterator l_keys = l_data.getKeySet().iterator();
            while ( l_keys.hasNext() )
            {
                ALFDataKeyInterface l_key = (ALFDataKeyInterface)l_keys.next();
                IOHolder l_output = l_data.getOutput( l_key );
                Iterator l_strategies = l_descriptor.getStrategies().iterator();
                while ( l_strategies.hasNext() )
                {
                    Strategy l_strategy = (Strategy)l_strategies.next();
                    try
                    {
                        l_output.put( IO.valueOf( l_strategy.name() ),
                                      calculate( l_strategy, l_key.getSecurityContainer(), l_data.getInput( l_key ) ) );
                    }
                    catch ( Exception e )
                    {
                        ArrayList l_errors = (ArrayList)l_output.get( IO.ERRORS );
                        if ( l_errors == null )
                        {
                            l_errors = new ArrayList();
                            l_output.put( IO.ERRORS, l_errors );
                        }
                        l_errors.add( new Exception( l_strategy + ": " + e.getMessage(), e ) );
                    }
                }
            }
        }

        int l_number = m_requestCount.incrementAndGet();
        ALFServerMonitor l_monitor = m_monitor;
        if ( l_monitor != null )
        {
            l_monitor.sendRequest( p_request, Thread.currentThread().getName(), String.valueOf( l_number ),
                                   (int)( System.currentTimeMillis() - l_start ) );
        }
        return p_request;
    }

    public IOHolder calculate( CalcParameters p_calcParameters, DataParameters p_dataParameters )
    {
        ALFCalculationDescriptorInterface l_descriptor = ParameterUtils.convertCalcParameters( p_calcParameters );
        ALFCalculationRequestInterface l_request = new ALFCalculationRequest();
        l_request.put( l_descriptor, ParameterUtils.convertDataParameters( p_dataParameters ) );
        return calculate( l_request ).getOutput( l_descriptor, new ALFDataKey( p_dataParameters.getSecurityContainer() ) );
    }

    public void addMonitor( String p_url ) throws RemoteException
    {
        try
        {
            m_monitor = new ALFServerMonitor( (RMIMonitor)Naming.lookup( p_url ) );
            m_logger.info( "Sending every calculation request to the monitor at " + p_url );
        }
        catch ( NotBoundException nbe )
        {
            throw new RemoteException( "No monitor bound at " + p_url, nbe );
        }
        catch ( MalformedURLException murle )
        {
            throw new RemoteException( "Monitor URL is incorrect: " + p_url, murle );
        }
    }

    /**
     * @return the result of one strategy on one security
     */
    private Object calculate( Strategy p_strategy, GFISecurityContainerInterface p_container, IOHolder p_input )
    throws Exception
    {
        if ( p_strategy == Strategy.SWAP_RATE || p_strategy == Strategy.PV || p_strategy == Strategy.YIELD_CURVE_RISK )
        {
            return calculateSwap( p_strategy, p_container, p_input );
        }

        Bond l_bond = bond( p_container, p_container.getStlmD() );
        double l_yield;
        switch ( p_strategy )
        {
            case YIELD_TO_MATURITY:
                return new Double( l_bond.yieldOf( number( p_input, IO.PRICE ) ) );
            case PRICE_TO_MATURITY:
                return new Double( l_bond.clean( number( p_input, IO.YIELD_TO_MATURITY ) ) );
            case YIELD:
                return new Double( l_bond.m_coupon / number( p_input, IO.PRICE ) * 100 );
            case PRICE:
                return new Double( l_bond.m_coupon / number( p_input, IO.YIELD ) * 100 );
            case FWD_PRICE:
                Bond l_forward = bond( p_container, (String)required( p_input, IO.FWD_SETTLE_DATE ) );
                return new Double( l_forward.clean( number( p_input, IO.YIELD_TO_MATURITY ) ) );
            case DV01:
                return new Double( l_bond.dv01( l_bond.yieldOf( p_input ) ) );
            case PV01:
                return new Double( l_bond.pv01( l_bond.yieldOf( p_input ) ) );
            case MOD_DURATION:
                l_yield = l_bond.yieldOf( p_input );
                return new Double( l_bond.dv01( l_yield ) * 10000 / l_bond.dirty( l_yield ) );
            case HEDGE_RATIO:
                DataParameters l_hedge = (DataParameters)required( p_input, IO.HEDGE_BOND );
                Bond l_hedgeBond = bond( l_hedge.getSecurityContainer(), l_hedge.getSecurityContainer().getStlmD() );
                return new Double( l_bond.dv01( l_bond.yieldOf( p_input ) ) / l_hedgeBond.dv01( l_hedgeBond.yieldOf( l_hedge.getInput() ) ) );
            default:
                throw new Exception( "Strategy not computed by this engine" );
        }
    }

    private Object calculateSwap( Strategy p_strategy, GFISecurityContainerInterface p_container, IOHolder p_input )
    throws Exception
    {
        GFISecurityEntity l_security = security( p_container );
        if ( !( l_security instanceof GFISwapDealEntity ) )
        {
            throw new Exception( "Not a swap deal: " + l_security );
        }
        List l_legs = ( (GFISwapDealEntity)l_security ).getSwapLegSubEntities();
        ALFSwapCurveInputOutput l_curveInput = (ALFSwapCurveInputOutput)required( p_input, IO.SWAP_CURVE );
        Curve l_curve = new Curve( l_curveInput, -1 );

        if ( p_strategy == Strategy.SWAP_RATE )
        {
            GFISwapLegSubEntity l_leg = (GFISwapLegSubEntity)l_legs.get( 0 );
            List<LocalDate> l_dates = periods( l_leg );
            double l_annuity = 0;
            for ( int k = 1; k < l_dates.size(); k++ )
            {
                l_annuity += years( l_dates.get( k - 1 ), l_dates.get( k ) ) * l_curve.discount( l_dates.get( k ) );
            }
            return new Double( ( l_curve.discount( l_dates.get( 0 ) ) - l_curve.discount( l_dates.get( l_dates.size() - 1 ) ) )
                               / l_annuity * 100 );
        }

        double l_pv = pv( l_legs, l_curve );
        if ( p_strategy == Strategy.PV )
        {
            return new Double( l_pv );
        }

        double[] l_risks = new double[l_curveInput.getTenors().length];
        for ( int i = 0; i < l_risks.length; i++ )
        {
            l_risks[i] = pv( l_legs, new Curve( l_curveInput, i ) ) - l_pv;
        }
        return new ALFYieldCurveRiskInputOutput( l_curveInput.getCurrency(), l_curveInput.getTenors(), l_risks );
    }

    /**
     * @return the PV of the legs, each by the sign of its notional
     */
    private static double pv( List p_legs, Curve p_curve ) throws Exception
    {
        double l_pv = 0;
        for ( int i = 0; i < p_legs.size(); i++ )
        {
            GFISwapLegSubEntity l_leg = (GFISwapLegSubEntity)p_legs.get( i );
            boolean l_float = "float".equalsIgnoreCase( l_leg.getRateDesc() );
            List<LocalDate> l_dates = periods( l_leg );
            for ( int k = 1; k < l_dates.size(); k++ )
            {
                double l_years = years( l_dates.get( k - 1 ), l_dates.get( k ) );
                double l_rate;
                if ( !l_float )
                {
                    l_rate = l_leg.getRate() / 100;
                }
                else if ( k <= l_leg.getNumberOfResets() )
                {
                    l_rate = l_leg.getResets( k - 1 ) / 100;
                }
                else
                {
                    l_rate = ( p_curve.discount( l_dates.get( k - 1 ) ) / p_curve.discount( l_dates.get( k ) ) - 1 ) / l_years;
                }
                l_pv += l_leg.getNotional() * l_years * l_rate * p_curve.discount( l_dates.get( k ) );
            }
        }
        return l_pv;
    }

    /**
     * @return the leg's start date followed by the end of each annual period, the last at maturity
     */
    private static List<LocalDate> periods( GFISwapLegSubEntity p_leg ) throws Exception
    {
        LocalDate l_start = date( p_leg.getStartDate() );
        LocalDate l_maturity = date( p_leg.getMaturityDate() );
        List<LocalDate> l_dates = new ArrayList<LocalDate>();
        l_dates.add( l_start );
        for ( int k = 1; l_dates.get( l_dates.size() - 1 ).isBefore( l_maturity ); k++ )
        {
            l_dates.add( l_start.plusYears( k ).isBefore( l_maturity ) ? l_start.plusYears( k ) : l_maturity );
        }
        return l_dates;
    }

    private Bond bond( GFISecurityContainerInterface p_container, String p_settle ) throws Exception
    {
        GFISecurityEntity l_security = security( p_container );
        String l_name = l_security.getFiAltTyp() + "." + l_security.getFiAltI();
        String l_terms = m_securities.getProperty( l_name );
        if ( l_terms == null )
        {
            throw new Exception( "Unknown security " + l_name );
        }
        return new Bond( l_terms, date( p_settle ) );
    }

    private static GFISecurityEntity security( GFISecurityContainerInterface p_container ) throws Exception
    {
        if ( p_container == null || p_container.getSecurityList() == null || p_container.getSecurityList().isEmpty() )
        {
            throw new Exception( "No security given" );
        }
        return (GFISecurityEntity)p_container.getSecurityList().get( 0 );
    }

    private static Object required( IOHolder p_input, IO p_io ) throws Exception
    {
        Object l_value = p_input == null ? null : p_input.get( p_io );
        if ( l_value == null )
        {
            throw new Exception( "Missing input " + p_io );
        }
        return l_value;
    }

    private static double number( IOHolder p_input, IO p_io ) throws Exception
    {
        return ( (Number)required( p_input, p_io ) ).doubleValue();
    }

    private static LocalDate date( String p_date ) throws Exception
    {
        if ( p_date == null )
        {
            throw new Exception( "Missing date" );
        }
        return LocalDate.parse( p_date, DateTimeFormatter.BASIC_ISO_DATE );
    }

    /**
     * @return the Actual/365 year fraction between the dates
     */
    private static double years( LocalDate p_from, LocalDate p_to )
    {
        return ChronoUnit.DAYS.between( p_from, p_to ) / 365.0;
    }

    /**
     * A bond settling on a date: the coupon dates from the last one on or before the settle date
     * to maturity, each 12 / frequency months back from maturity.
     */
    private static class Bond
    {
        private double m_coupon;
        private int m_frequency;
        private LocalDate m_settle;
        private List<LocalDate> m_dates = new ArrayList<LocalDate>();

        /**
         * @param p_terms coupon % a year, maturity yyyyMMdd and coupons a year
         */
        Bond( String p_terms, LocalDate p_settle ) throws Exception
        {
            String[] l_terms = p_terms.trim().split( "\\s+" );
            m_coupon = Double.parseDouble( l_terms[0] );
            LocalDate l_maturity = date( l_terms[1] );
            m_frequency = Integer.parseInt( l_terms[2] );
            m_settle = p_settle;
            if ( !l_maturity.isAfter( p_settle ) )
            {
                throw new Exception( "Bond matured on " + l_terms[1] );
            }
            LocalDate l_date = l_maturity;
            for ( int i = 1; l_date.isAfter( p_settle ); i++ )
            {
                m_dates.add( 0, l_date );
                l_date = l_maturity.minusMonths( 12 / m_frequency * i );
            }
            m_dates.add( 0, l_date );
        }

        /**
         * @return the discount factor of the i-th coupon date at the yield
         */
        private double discount( double p_yield, int i )
        {
            return Math.pow( 1 + p_yield / ( 100 * m_frequency ), -m_frequency * years( m_settle, m_dates.get( i ) ) );
        }

        double dirty( double p_yield )
        {
            double l_price = 0;
            for ( int i = 1; i < m_dates.size(); i++ )
            {
                l_price += ( m_coupon / m_frequency + ( i == m_dates.size() - 1 ? 100 : 0 ) ) * discount( p_yield, i );
            }
            return l_price;
        }

        double clean( double p_yield )
        {
            double l_accrued = m_coupon / m_frequency * ChronoUnit.DAYS.between( m_dates.get( 0 ), m_settle )
                / ChronoUnit.DAYS.between( m_dates.get( 0 ), m_dates.get( 1 ) );
            return dirty( p_yield ) - l_accrued;
        }

        /**
         * @return the yield whose clean price is the price
         */
        double yieldOf( double p_price ) throws Exception
        {
            double l_low = -50;
            double l_high = 100;
            if ( clean( l_low ) < p_price || clean( l_high ) > p_price )
            {
                throw new Exception( "No yield gives the price " + p_price );
            }
            for ( int i = 0; i < 100; i++ )
            {
                double l_middle = ( l_low + l_high ) / 2;
                if ( clean( l_middle ) > p_price )
                {
                    l_low = l_middle;
                }
                else
                {
                    l_high = l_middle;
                }
            }
            return ( l_low + l_high ) / 2;
        }

        /**
         * @return the yield of the input's PRICE, or else its YIELD_TO_MATURITY
         */
        double yieldOf( IOHolder p_input ) throws Exception
        {
            if ( p_input != null && p_input.get( IO.PRICE ) != null )
            {
                return yieldOf( number( p_input, IO.PRICE ) );
            }
            return number( p_input, IO.YIELD_TO_MATURITY );
        }

        double dv01( double p_yield )
        {
            return dirty( p_yield - 0.01 ) - dirty( p_yield );
        }

        double pv01( double p_yield )
        {
            double l_pv01 = 0;
            for ( int i = 1; i < m_dates.size(); i++ )
            {
                l_pv01 += 0.01 / m_frequency * discount( p_yield, i );
            }
            return l_pv01;
        }
    }

    /**
     * A swap curve: annually compounded zero rates, linear in time between its points and flat
     * beyond them. One point may be raised by 1bp.
     */
    private static class Curve
    {
        private LocalDate m_date;
        private double[] m_times;
        private double[] m_rates;

        Curve( ALFSwapCurveInputOutput p_curve, int p_raised ) throws Exception
        {
            m_date = date( p_curve.getDate() );
            String[] l_tenors = p_curve.getTenors();
            m_times = new double[l_tenors.length];
            m_rates = p_curve.getRates().clone();
            for ( int i = 0; i < l_tenors.length; i++ )
            {
                int l_count = Integer.parseInt( l_tenors[i].substring( 0, l_tenors[i].length() - 1 ) );
                char l_unit = l_tenors[i].charAt( l_tenors[i].length() - 1 );
                if ( l_unit != 'M' && l_unit != 'S' )
                {
                    throw new Exception( "Unknown tenor " + l_tenors[i] );
                }
                m_times[i] = years( m_date, l_unit == 'M' ? m_date.plusMonths( l_count ) : m_date.plusYears( l_count ) );
            }
            if ( p_raised >= 0 )
            {
                m_rates[p_raised] += 0.01;
            }
        }

        private double zeroRate( double p_time )
        {
            if ( p_time <= m_times[0] )
            {
                return m_rates[0];
            }
            for ( int i = 1; i < m_times.length; i++ )
            {
                if ( p_time <= m_times[i] )
                {
                    return m_rates[i - 1] + ( m_rates[i] - m_rates[i - 1] ) * ( p_time - m_times[i - 1] ) / ( m_times[i] - m_times[i - 1] );
                }
            }
            return m_rates[m_rates.length - 1];
        }

        double discount( LocalDate p_date )
        {
            double l_time = years( m_date, p_date );
            return Math.pow( 1 + zeroRate( l_time ) / 100, -l_time );
        }
    }
}
