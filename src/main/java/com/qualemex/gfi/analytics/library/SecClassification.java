package com.qualemex.gfi.analytics.library;

/**
 * Analytics classification of a security.
 */
public enum SecClassification {
    SWAPDEAL;

    /**
     * @return the classification as the GFINet entities hold it.
     */
    public String getGFIId() {
        // Returns the constant name itself, so renaming a constant changes the id stored on
        // entities.
        return name();
    }
}
