/*
 * Stand-in for the GFINet entity library (gfinet.entities), which is not available here:
 * a list of entities.
 */
package gfinet.entities;

import java.util.ArrayList;

public class GFIEntityList extends ArrayList
{
    static final long serialVersionUID = 1l;
}
