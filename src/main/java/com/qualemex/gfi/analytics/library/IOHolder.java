package com.qualemex.gfi.analytics.library;

import java.io.Serializable;
import java.util.EnumMap;

/**
 * The input or output values of a calculation, by IO.
 */
public class IOHolder implements Serializable {

    static final long serialVersionUID = 1l;

    /**
     * EnumMap keeps entries in IO declaration order, which toString shows. A null IO key throws
     * NullPointerException.
     */
    private EnumMap m_values = new EnumMap(IO.class);

    public IOHolder() {
    }

    /**
     * @param p_holder the holder whose values this one starts with
     */
    public IOHolder(IOHolder p_holder) {
        m_values.putAll(p_holder.m_values);
    }

    /**
     * Same as put: a second value for the same IO replaces the first.
     */
    public void add(IO p_io, Object p_value) {
        put(p_io, p_value);
    }

    public void put(IO p_io, Object p_value) {
        m_values.put(p_io, p_value);
    }

    public Object get(IO p_io) {
        return m_values.get(p_io);
    }

    public String toString() {
        return m_values.toString();
    }
}
