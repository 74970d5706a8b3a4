/*
 * Carries a security container that is fixed at construction, and input and output holders that
 * start null and are set later. ParameterUtils.convertDataParameters pairs the input with the
 * container in a data container, and a null input passes through unchanged.
 */
package com.qualemex.gfi.analytics.library;

import gfinet.entities.GFISecurityContainerInterface;

import java.io.Serializable;

/**
 * What to calculate on: a security container with its input and output.
 */
public class DataParameters implements Serializable {

    static final long serialVersionUID = 1l;

    private GFISecurityContainerInterface m_securityContainer;

    private IOHolder m_input = null;

    private IOHolder m_output = null;

    public DataParameters(GFISecurityContainerInterface p_securityContainer) {
        m_securityContainer = p_securityContainer;
    }

    public GFISecurityContainerInterface getSecurityContainer() {
        return m_securityContainer;
    }

    public IOHolder getInput() {
        return m_input;
    }

    public void setInput(IOHolder p_input) {
        m_input = p_input;
    }

    public IOHolder getOutput() {
        return m_output;
    }

    public void setOutput(IOHolder p_output) {
        m_output = p_output;
    }
}
