/*
 * Stand-in for ksoap2, which no registry here serves: a small working replacement with only the
 * members the app calls (see README). It writes the request as SOAP 1.1 XML and reads the answer.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

/** Holds the request object and, after a call, the answer. */
public class SoapSerializationEnvelope extends SoapEnvelope {
    /** This replacement never writes xsi:type attributes, so requests always have implicit types. */
    public boolean implicitTypes;
    private SoapObject request;
    private Object response;

    /**
     * The version argument is ignored and env keeps the SOAP 1.1 namespace. In ksoap2 the version
     * sets the envelope namespaces, so VER12 there switches to SOAP 1.2.
     */
    public SoapSerializationEnvelope(int version) {
    }

    /** This replacement never writes id, root or type adornments. */
    public void setAddAdornments(boolean addAdornments) {
    }

    public void setOutputSoapObject(SoapObject request) {
        this.request = request;
    }

    /** No child in the answer: null; one: its value; several: a Vector of their values. */
    public Object getResponse() {
        return response;
    }

    /** The request as SOAP 1.1 XML: one element per property, nested for a SoapObject value. */
    public String toXml() {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        xml.append("<soap:Envelope xmlns:soap=\"").append(escape(env)).append("\"><soap:Body>");
        xml.append("<n0:").append(request.name).append(" xmlns:n0=\"").append(escape(request.namespace)).append("\">");
        writeProperties(xml, request);
        xml.append("</n0:").append(request.name).append("></soap:Body></soap:Envelope>");
        return xml.toString();
    }

    private static void writeProperties(StringBuilder xml, SoapObject object) {
        for (int i = 0; i < object.names.size(); i++) {
            Object value = object.values.get(i);
            xml.append('<').append(object.names.get(i)).append('>');
            if (value instanceof SoapObject) {
                writeProperties(xml, (SoapObject) value);
            } else {
                xml.append(escape(String.valueOf(value)));
            }
            xml.append("</").append(object.names.get(i)).append('>');
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Reads an answer; a SOAP Fault throws. */
    public void parse(InputStream in) throws IOException {
        Element result;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Node body = factory.newDocumentBuilder().parse(in).getElementsByTagNameNS("*", "Body").item(0);
            result = children((Element) body).get(0);
        } catch (Exception e) {
            throw new IOException("Not a SOAP answer", e);
        }
        // Here a Fault makes parse throw an IOException. In ksoap2, parse keeps the fault as
        // bodyIn and getResponse throws it as a SoapFault.
        if ("Fault".equals(result.getLocalName())) {
            throw new IOException("SOAP Fault: " + result.getTextContent().trim());
        }
        List<Element> answer = children(result);
        if (answer.isEmpty()) {
            response = null;
        } else if (answer.size() == 1) {
            response = value(answer.get(0));
        } else {
            Vector<Object> all = new Vector<>();
            for (Element child : answer) {
                all.add(value(child));
            }
            response = all;
        }
    }

    /** A Vector for a SOAP-encoded array, a SoapObject for child elements, else the text. */
    private static Object value(Element element) {
        List<Element> children = children(element);
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            if ("arrayType".equals(attributes.item(i).getLocalName())) {
                Vector<Object> items = new Vector<>();
                for (Element child : children) {
                    items.add(value(child));
                }
                return items;
            }
        }
        if (children.isEmpty()) {
            // A leaf element comes back as its text String here, whereas ksoap2 gives a
            // SoapPrimitive for it.
            return element.getTextContent();
        }
        SoapObject object = new SoapObject(element.getNamespaceURI(), element.getLocalName());
        for (Element child : children) {
            object.addProperty(child.getLocalName(), value(child));
        }
        return object;
    }

    private static List<Element> children(Element element) {
        List<Element> children = new ArrayList<>();
        for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element) {
                children.add((Element) node);
            }
        }
        return children;
    }
}
