// Stand-in for ksoap2-android (not served by any registry): a small working SOAP 1.1 client with only the members this app calls.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Writes the SoapObject as a SOAP 1.1 request and reads the text of the result element of the
 * reply.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {

    private static final String ENV_NS = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String XSI_NS = "http://www.w3.org/2001/XMLSchema-instance";

    /** .NET style: the arguments are elements in the method's namespace (otherwise unqualified). */
    public boolean dotNet;

    /** Kept for the caller; every reply is read as text, so nothing is ever unknown. */
    public boolean avoidExceptionForUnknownProperty;

    private SoapObject bodyOut;
    private boolean hasResponse;
    private String result;
    private String fault;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(SoapObject soapObject) {
        bodyOut = soapObject;
    }

    /**
     * The text of the first child element of the method's response element, as a String; null
     * when no reply was read, the body holds no result, or the result is xsi:nil.
     *
     * @throws IOException when the reply was a SOAP Fault (message = faultstring)
     */
    public Object getResponse() throws IOException {
        // A fault is thrown here as a plain IOException whose message starts with "SOAP Fault: ".
        // ksoap2 instead throws its SoapFault, an IOException subclass that also carries the fault
        // code and detail.
        if (fault != null) {
            throw new IOException("SOAP Fault: " + fault);
        }
        // The result comes back as a plain String: the whole text content of the first result
        // element, which for a complex result is all its nested text run together. ksoap2 returns
        // a SoapPrimitive or a SoapObject here, so only simple values give the same text through
        // toString().
        return hasResponse ? result : null;
    }

    @Override
    public byte[] createRequestData() throws IOException {
        if (bodyOut == null) {
            throw new IOException("No output SoapObject set");
        }
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        sb.append("<soap:Envelope xmlns:xsi=\"").append(XSI_NS)
                .append("\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"")
                .append(ENV_NS).append("\">");
        sb.append("<soap:Body>");
        String ns = bodyOut.namespace == null ? "" : escape(bodyOut.namespace);
        if (dotNet) {
            sb.append('<').append(bodyOut.name).append(" xmlns=\"").append(ns).append("\">");
        } else {
            sb.append("<n0:").append(bodyOut.name).append(" xmlns:n0=\"").append(ns).append("\">");
        }
        for (int i = 0; i < bodyOut.propertyNames.size(); i++) {
            String name = bodyOut.propertyNames.get(i);
            Object value = bodyOut.propertyValues.get(i);
            if (value == null) {
                sb.append('<').append(name).append(" xsi:nil=\"true\" />");
            } else {
                sb.append('<').append(name).append('>').append(escape(String.valueOf(value)))
                        .append("</").append(name).append('>');
            }
        }
        sb.append(dotNet ? "</" : "</n0:").append(bodyOut.name).append('>');
        sb.append("</soap:Body></soap:Envelope>");
        return sb.toString().getBytes(Charset.forName("UTF-8"));
    }

    @Override
    public void parseResponse(InputStream in) throws IOException {
        hasResponse = false;
        result = null;
        fault = null;
        Document doc;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            DocumentBuilder builder = factory.newDocumentBuilder();
            doc = builder.parse(in);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("Invalid SOAP reply: " + e.getMessage(), e);
        }
        Element body = firstChildElement(doc.getDocumentElement(), "Body");
        if (body == null) {
            throw new IOException("SOAP reply has no Body");
        }
        Element response = firstChildElement(body, null);
        if (response == null) {
            return;
        }
        if ("Fault".equals(localName(response))) {
            Element faultString = firstChildElement(response, "faultstring");
            fault = faultString != null ? faultString.getTextContent() : "unknown";
            return;
        }
        hasResponse = true;
        Element resultElement = firstChildElement(response, null);
        if (resultElement != null && !"true".equals(resultElement.getAttributeNS(XSI_NS, "nil"))) {
            result = resultElement.getTextContent();
        }
    }

    private static Element firstChildElement(Element parent, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE
                    && (localName == null || localName.equals(localName(n)))) {
                return (Element) n;
            }
        }
        return null;
    }

    private static String localName(Node n) {
        return n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
    }

    private static String escape(String s) {
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                case '\r': sb.append("&#13;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
