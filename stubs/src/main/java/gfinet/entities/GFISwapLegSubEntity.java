/*
 * Stand-in for the GFINet entity library (gfinet.entities), which is not available here:
 * one leg of a swap. Dates are yyyyMMdd, rates in %; a negative notional is paid.
 */
package gfinet.entities;

import java.util.TreeMap;

public class GFISwapLegSubEntity extends GFIBaseEntity
{
    static final long serialVersionUID = 1l;

    private String m_ccy;
    private double m_notional;
    private String m_startDate;
    private String m_maturityDate;
    private double m_rate;
    private String m_rateDesc;
    private int m_legType;
    private TreeMap m_resets = new TreeMap();
    private int m_numberOfResets;

    public void setCcy( String p_ccy )
    {
        m_ccy = p_ccy;
    }

    public double getNotional()
    {
        return m_notional;
    }

    public void setNotional( double p_notional )
    {
        m_notional = p_notional;
    }

    public String getStartDate()
    {
        return m_startDate;
    }

    public void setStartDate( String p_startDate )
    {
        m_startDate = p_startDate;
    }

    public String getMaturityDate()
    {
        return m_maturityDate;
    }

    public void setMaturityDate( String p_maturityDate )
    {
        m_maturityDate = p_maturityDate;
    }

    public double getRate()
    {
        return m_rate;
    }

    public void setRate( double p_rate )
    {
        m_rate = p_rate;
    }

    public String getRateDesc()
    {
        return m_rateDesc;
    }

    public void setRateDesc( String p_rateDesc )
    {
        m_rateDesc = p_rateDesc;
    }

    public void setLegType( int p_legType )
    {
        m_legType = p_legType;
    }

    /**
     * @return the rate fixed for the period of that index
     */
    public double getResets( int p_index )
    {
        return ( (Double)m_resets.get( new Integer( p_index ) ) ).doubleValue();
    }

    public void setResets( int p_index, double p_rate )
    {
        m_resets.put( new Integer( p_index ), new Double( p_rate ) );
    }

    public int getNumberOfResets()
    {
        return m_numberOfResets;
    }

    public void setNumberOfResets( int p_numberOfResets )
    {
        m_numberOfResets = p_numberOfResets;
    }
}
