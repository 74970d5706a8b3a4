/*
 * Stand-in for the GFINet entity library (gfinet.entities), which is not available here:
 * the base of the entities. Entities compare by value, field by field, so an entity equals its
 * serialized copies.
 */
package gfinet.entities;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;

public class GFIBaseEntity implements Serializable
{
    static final long serialVersionUID = 1l;

    /**
     * @return the value of each instance field by its name, from this class up
     */
    private Map fieldValues()
    {
        Map l_values = new LinkedHashMap();
        for ( Class l_class = getClass(); l_class != GFIBaseEntity.class; l_class = l_class.getSuperclass() )
        {
            Field[] l_fields = l_class.getDeclaredFields();
            for ( int i = 0; i < l_fields.length; i++ )
            {
                if ( !Modifier.isStatic( l_fields[i].getModifiers() ) )
                {
                    l_fields[i].setAccessible( true );
                    try
                    {
                        l_values.put( l_fields[i].getName(), l_fields[i].get( this ) );
                    }
                    catch ( IllegalAccessException iae )
                    {
                        throw new IllegalStateException( iae );
                    }
                }
            }
        }
        return l_values;
    }

    public boolean equals( Object p_other )
    {
        return p_other != null && p_other.getClass() == getClass()
            && fieldValues().equals( ( (GFIBaseEntity)p_other ).fieldValues() );
    }

    public int hashCode()
    {
        return fieldValues().hashCode();
    }

    public String toString()
    {
        return getClass().getName() + fieldValues();
    }
}
