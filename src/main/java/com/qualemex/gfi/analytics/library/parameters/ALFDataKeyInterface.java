package com.qualemex.gfi.analytics.library.parameters;

import gfinet.entities.GFISecurityContainerInterface;

import java.io.Serializable;

/**
 * The key of one security container in a data container.
 */
public interface ALFDataKeyInterface extends Serializable {

    /**
     * ALFDataKey compares keys by this container, not by identity.
     */
    public GFISecurityContainerInterface getSecurityContainer();
}
