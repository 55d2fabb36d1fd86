// Stand-in for ksoap2-android (not served by any registry): a small working SOAP 1.1 client with only the members this app calls.
package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * POSTs the envelope to the URL with HttpURLConnection and gives the reply back to the envelope.
 */
public class HttpTransportSE {

    private final String url;
    private final int timeout;

    /** @param timeout connect and read timeout in milliseconds */
    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    /**
     * Sends the request and reads the reply into the envelope. A reply other than 2xx is still
     * read when it is XML (a SOAP Fault comes with status 500); otherwise an IOException is
     * thrown.
     */
    public void call(String soapAction, SoapEnvelope envelope) throws IOException {
        byte[] request = envelope.createRequestData();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setUseCaches(false);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            connection.setRequestProperty("SOAPAction", "\"" + (soapAction == null ? "" : soapAction) + "\"");
            connection.setRequestProperty("Connection", "close");
            connection.setFixedLengthStreamingMode(request.length);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(request);
            } finally {
                out.close();
            }
            int status = connection.getResponseCode();
            InputStream in;
            if (status >= 200 && status < 300) {
                in = connection.getInputStream();
            } else {
                String type = connection.getContentType();
                in = connection.getErrorStream();
                if (in == null || type == null || !type.toLowerCase().contains("xml")) {
                    if (in != null) {
                        in.close();
                    }
                    throw new IOException("HTTP request failed, HTTP status: " + status);
                }
            }
            try {
                envelope.parseResponse(in);
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }
}
