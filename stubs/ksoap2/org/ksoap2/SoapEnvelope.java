/*
 * Stand-in for the ksoap2 client (no registry serves it): only the members this app calls.
 */
package org.ksoap2;

import org.kxml2.kdom.Element;

/** A SOAP envelope: header elements to send, the body to send and the body received. */
public abstract class SoapEnvelope {

    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public Element[] headerOut;
    public Object bodyOut;
    public Object bodyIn;

    /** Only SOAP 1.1 (VER11) is written. */
    public SoapEnvelope(int version) {
    }
}
