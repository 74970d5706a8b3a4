/*
 * Stand-in for the GFINet entity library (gfinet.entities), which is not available here:
 * a security, known by an id and the type of that id (such as CUSP).
 */
package gfinet.entities;

public class GFISecurityEntity extends GFIBaseEntity
{
    static final long serialVersionUID = 1l;

    private String m_fiAltI;
    private String m_fiAltTyp;

    public String getFiAltI()
    {
        return m_fiAltI;
    }

    public void setFiAltI( String p_fiAltI )
    {
        m_fiAltI = p_fiAltI;
    }

    public String getFiAltTyp()
    {
        return m_fiAltTyp;
    }

    public void setFiAltTyp( String p_fiAltTyp )
    {
        m_fiAltTyp = p_fiAltTyp;
    }
}
