/*
 * Stand-in for the GFINet monitoring beacon, whose service is not available here: it logs what
 * the beacon would announce.
 */
package gfinet.beacon;

import java.util.Properties;

import org.apache.log4j.Logger;

public class GFINetBeacon
{
    private static Logger m_logger = Logger.getLogger( GFINetBeacon.class.getName() );

    private String m_appId;
    private String m_name;

    public GFINetBeacon( String p_appId, String p_name, Properties p_properties )
    {
        m_appId = p_appId;
        m_name = p_name;
    }

    public void start()
    {
        m_logger.info( "Beacon " + m_name + " of application " + m_appId + " started" );
    }

    public void notifyACTIVE()
    {
        m_logger.info( "Beacon " + m_name + " of application " + m_appId + ": ACTIVE" );
    }
}
