/*
 * Stand-in for ksoap2, which no registry here serves: a small working replacement with only the
 * members the app calls. It writes SOAP 1.1 requests and reads the answers (see README).
 */
package org.ksoap2;

/** Envelope version and namespace. */
public class SoapEnvelope {
    public static final int VER11 = 110;

    /** Namespace of the Envelope and Body elements. */
    public String env = "http://schemas.xmlsoap.org/soap/envelope/";
}
