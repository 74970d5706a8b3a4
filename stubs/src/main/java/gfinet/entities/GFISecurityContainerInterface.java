/*
 * Stand-in for the GFINet entity library (gfinet.entities), which is not available here:
 * the securities of a trade, with its trade and settle dates (yyyyMMdd).
 */
package gfinet.entities;

import java.io.Serializable;

public interface GFISecurityContainerInterface extends Serializable
{
    public String getTrdD();

    public String getStlmD();

    public GFIEntityList getSecurityList();
}
