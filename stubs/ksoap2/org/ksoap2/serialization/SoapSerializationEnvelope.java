/*
 * Stand-in for the ksoap2 client (no registry serves it): only the members this app calls.
 * Writes a SOAP 1.1 request and reads the reply through kxml2.
 */
package org.ksoap2.serialization;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SoapSerializationEnvelope extends SoapEnvelope {

    /** No xsi:type attributes are written; this client never writes them. */
    public boolean implicitTypes;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    /** No id/root adornments are written; this client never writes them. */
    public void setAddAdornments(boolean addAdornments) {
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /** The first property of the reply's body element, as the service's return value. */
    public Object getResponse() {
        SoapObject body = (SoapObject) bodyIn;
        return body == null || body.getPropertyCount() == 0 ? null : body.getProperty(0);
    }

    public void write(XmlSerializer xs) throws IOException {
        xs.setPrefix("v", ENV);
        xs.startTag(ENV, "Envelope");
        xs.startTag(ENV, "Header");
        if (headerOut != null) {
            for (Element header : headerOut) {
                writeElement(xs, header);
            }
        }
        xs.endTag(ENV, "Header");
        xs.startTag(ENV, "Body");
        writeObject(xs, (SoapObject) bodyOut);
        xs.endTag(ENV, "Body");
        xs.endTag(ENV, "Envelope");
    }

    private void writeElement(XmlSerializer xs, Element element) throws IOException {
        xs.startTag(element.getNamespace(), element.getName());
        for (int i = 0; i < element.getChildCount(); i++) {
            if (element.getType(i) == Node.ELEMENT) {
                writeElement(xs, element.getElement(i));
            } else if (element.getText(i) != null) {
                xs.text(element.getText(i));
            }
        }
        xs.endTag(element.getNamespace(), element.getName());
    }

    private void writeObject(XmlSerializer xs, SoapObject object) throws IOException {
        xs.setPrefix("n0", object.namespace);
        xs.startTag(object.namespace, object.name);
        for (PropertyInfo property : object.properties) {
            Object value = property.getValue();
            if (value instanceof SoapObject) {
                writeObject(xs, (SoapObject) value);
            } else {
                xs.startTag("", property.getName());
                if (value != null) {
                    xs.text(value.toString());
                }
                xs.endTag("", property.getName());
            }
        }
        xs.endTag(object.namespace, object.name);
    }

    /** Reads Envelope/Body; a Fault becomes an IOException with its faultstring. */
    public void parse(XmlPullParser xp) throws IOException, XmlPullParserException {
        xp.nextTag();
        xp.require(XmlPullParser.START_TAG, ENV, "Envelope");
        xp.nextTag();
        if ("Header".equals(xp.getName())) {
            skip(xp);
            xp.nextTag();
        }
        xp.require(XmlPullParser.START_TAG, ENV, "Body");
        xp.nextTag();
        Object body = readValue(xp);
        if (body instanceof SoapObject && "Fault".equals(((SoapObject) body).name)) {
            throw new IOException("SOAP fault: " + ((SoapObject) body).getPropertyAsString("faultstring"));
        }
        bodyIn = body;
    }

    /**
     * At a start tag: reads up to its end tag. An element with child elements becomes a
     * SoapObject, one with text a SoapPrimitive, and one with neither reads "anyType{}".
     */
    private Object readValue(XmlPullParser xp) throws IOException, XmlPullParserException {
        String namespace = xp.getNamespace();
        String name = xp.getName();
        SoapObject object = null;
        StringBuilder text = new StringBuilder();
        for (int event = xp.next(); event != XmlPullParser.END_TAG; event = xp.next()) {
            if (event == XmlPullParser.START_TAG) {
                if (object == null) {
                    object = new SoapObject(namespace, name);
                }
                PropertyInfo property = new PropertyInfo();
                property.setName(xp.getName());
                property.setValue(readValue(xp));
                object.addProperty(property);
            } else if (event == XmlPullParser.TEXT) {
                text.append(xp.getText());
            }
        }
        if (object != null) {
            return object;
        }
        return new SoapPrimitive(text.toString().trim().length() == 0 ? "anyType{}" : text.toString());
    }

    private static void skip(XmlPullParser xp) throws IOException, XmlPullParserException {
        for (int depth = 1; depth > 0; ) {
            int event = xp.next();
            depth += event == XmlPullParser.START_TAG ? 1 : event == XmlPullParser.END_TAG ? -1 : 0;
        }
    }
}
