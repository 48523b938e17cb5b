/*
 * Stand-in for the ksoap2 client (no registry serves it): only the members this app calls.
 */
package org.ksoap2.serialization;

/** A simple (text) element of a SOAP reply. */
public class SoapPrimitive {

    private final String value;

    public SoapPrimitive(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
