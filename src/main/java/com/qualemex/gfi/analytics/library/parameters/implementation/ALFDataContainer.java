/*
 * Keeps each security's input and output in two insertion-ordered maps under the same ALFDataKey,
 * so both maps hold the same keys in the same order. Putting a security builds its key from the
 * security container and pairs its input with a fresh empty output. A calculation then fills that
 * output in place.
 */
package com.qualemex.gfi.analytics.library.parameters.implementation;

import com.qualemex.gfi.analytics.common.util.ContainerUtils;
import com.qualemex.gfi.analytics.library.IOHolder;
import com.qualemex.gfi.analytics.library.parameters.ALFDataContainerInterface;
import com.qualemex.gfi.analytics.library.parameters.ALFDataKeyInterface;

import gfinet.entities.GFISecurityContainerInterface;
import gfinet.entities.GFISecurityEntity;

import java.util.LinkedHashMap;
import java.util.Set;

/**
 * The securities of a calculation, each with its input and an output that starts empty.
 */
public class ALFDataContainer implements ALFDataContainerInterface {

    static final long serialVersionUID = 1l;

    private LinkedHashMap m_inputs = new LinkedHashMap();

    private LinkedHashMap m_outputs = new LinkedHashMap();

    public ALFDataKeyInterface put(String p_id, String p_idType, String p_stlDate, String p_trdDate, IOHolder p_input) {
        GFISecurityEntity l_security = new GFISecurityEntity();
        l_security.setFiAltI(p_id);
        l_security.setFiAltTyp(p_idType);
        // The helper takes the trade date before the settle date, the reverse of this method's
        // parameter order.
        return put(ContainerUtils.createUnSynchronizedSecurityContainer(l_security, p_trdDate, p_stlDate), p_input);
    }

    /**
     * @return the key of the container, equal to <code>new ALFDataKey(p_container)</code>
     */
    public ALFDataKeyInterface put(GFISecurityContainerInterface p_container, IOHolder p_input) {
        ALFDataKey l_key = new ALFDataKey(p_container);
        // Putting an equal container again replaces its input and resets its output to empty,
        // while keeping its first position.
        m_inputs.put(l_key, p_input);
        m_outputs.put(l_key, new IOHolder());
        return l_key;
    }

    public Set getKeySet() {
        // A live view of the keys, which are also exactly the output map's keys.
        return m_inputs.keySet();
    }

    public IOHolder getInput(ALFDataKeyInterface p_key) {
        return (IOHolder) m_inputs.get(p_key);
    }

    public IOHolder getOutput(ALFDataKeyInterface p_key) {
        return (IOHolder) m_outputs.get(p_key);
    }

    public String toString() {
        return new StringBuffer("inputs: ").append(m_inputs).append(", outputs: ").append(m_outputs).toString();
    }
}
