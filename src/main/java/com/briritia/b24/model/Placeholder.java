package com.briritia.b24.model;

import java.io.Serializable;

/**
 * Serializable, but declares no fields, so instances carry no state.
 */
public class Placeholder implements Serializable {

    // Always throws a NullPointerException
    public String getLabel() {
        throw null;
    }
}
