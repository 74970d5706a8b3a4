package com.qualemex.gfi.analytics.library.parameters;

import com.qualemex.gfi.analytics.library.IOHolder;

import java.io.Serializable;
import java.util.Set;

/**
 * The securities of a calculation, each with its input and output, by key.
 */
public interface ALFDataContainerInterface extends Serializable {

    /**
     * Adds a security given by its id.
     * 
     * @return the key of the security's input and output
     */
    public ALFDataKeyInterface put(String p_id, String p_idType, String p_stlDate, String p_trdDate, IOHolder p_input);

    /**
     * Every key also gives its input and output through getInput and getOutput.
     */
    public Set getKeySet();

    public IOHolder getInput(ALFDataKeyInterface p_key);

    /**
     * In ALFDataContainer, the output starts as an empty IOHolder when the key is added.
     */
    public IOHolder getOutput(ALFDataKeyInterface p_key);
}
