// Stand-in for ksoap2-android (not served by any registry): a small working SOAP 1.1 client with only the members this app calls.
package org.ksoap2;

import java.io.IOException;
import java.io.InputStream;

/**
 * Base of the envelopes. The transport asks it for the request document and hands it the reply.
 */
public abstract class SoapEnvelope {

    /** SOAP 1.1. */
    public static final int VER11 = 110;

    protected final int version;

    protected SoapEnvelope(int version) {
        this.version = version;
    }

    /** The request document, UTF-8 encoded (used by the transport). */
    public abstract byte[] createRequestData() throws IOException;

    /** Reads the reply document (used by the transport). */
    public abstract void parseResponse(InputStream in) throws IOException;
}
