/*
 * Stand-in for the GFINet entity library (gfinet.entities), which is not available here:
 * a bond.
 */
package gfinet.entities;

public class GFIBondEntity extends GFISecurityEntity
{
    static final long serialVersionUID = 1l;
}
