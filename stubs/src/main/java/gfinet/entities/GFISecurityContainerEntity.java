/*
 * Stand-in for the GFINet entity library (gfinet.entities), which is not available here:
 * a security container.
 */
package gfinet.entities;

public class GFISecurityContainerEntity extends GFIBaseEntity implements GFISecurityContainerInterface
{
    static final long serialVersionUID = 1l;

    private String m_trdD;
    private String m_stlmD;
    private GFIEntityList m_securityList;

    public String getTrdD()
    {
        return m_trdD;
    }

    public void setTrdD( String p_trdD )
    {
        m_trdD = p_trdD;
    }

    public String getStlmD()
    {
        return m_stlmD;
    }

    public void setStlmD( String p_stlmD )
    {
        m_stlmD = p_stlmD;
    }

    public GFIEntityList getSecurityList()
    {
        return m_securityList;
    }

    public void setSecurityList( GFIEntityList p_securityList )
    {
        m_securityList = p_securityList;
    }
}
