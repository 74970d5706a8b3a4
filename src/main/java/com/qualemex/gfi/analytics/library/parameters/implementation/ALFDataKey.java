/*
 * Wraps a security container as a map key. Equality and hash both delegate to the container,
 * null-safely through Objects. So a fresh key built over an equal container finds the same entry,
 * including after serialization wherever the container's own equals holds.
 */
package com.qualemex.gfi.analytics.library.parameters.implementation;

import com.qualemex.gfi.analytics.library.parameters.ALFDataKeyInterface;

import gfinet.entities.GFISecurityContainerInterface;

import java.util.Objects;

/**
 * The key of a security container: two keys are equal when their containers are.
 */
public class ALFDataKey implements ALFDataKeyInterface {

    static final long serialVersionUID = 1l;

    private GFISecurityContainerInterface m_securityContainer;

    public ALFDataKey(GFISecurityContainerInterface p_securityContainer) {
        m_securityContainer = p_securityContainer;
    }

    public GFISecurityContainerInterface getSecurityContainer() {
        return m_securityContainer;
    }

    public boolean equals(Object p_other) {
        return p_other instanceof ALFDataKey
                && Objects.equals(m_securityContainer, ((ALFDataKey) p_other).m_securityContainer);
    }

    public int hashCode() {
        return Objects.hashCode(m_securityContainer);
    }

    public String toString() {
        // Prints "null" when there is no container.
        return String.valueOf(m_securityContainer);
    }
}
