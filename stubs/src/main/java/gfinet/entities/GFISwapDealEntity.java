/*
 * Stand-in for the GFINet entity library (gfinet.entities), which is not available here:
 * a swap deal and its legs.
 */
package gfinet.entities;

import java.util.ArrayList;
import java.util.List;

public class GFISwapDealEntity extends GFISecurityEntity
{
    static final long serialVersionUID = 1l;

    private ArrayList m_swapLegs = new ArrayList();
    private String m_anlySecClss;

    public void addSwapLegSubEntity( GFISwapLegSubEntity p_leg )
    {
        m_swapLegs.add( p_leg );
    }

    public List getSwapLegSubEntities()
    {
        return m_swapLegs;
    }

    public void setAnlySecClss( String p_anlySecClss )
    {
        m_anlySecClss = p_anlySecClss;
    }
}
