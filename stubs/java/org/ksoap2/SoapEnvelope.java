// Stand-in for the ksoap2-android library (org.ksoap2.SoapEnvelope), which no
// registry serves. Written from the app's callers: they read only VER11 and
// reach bodyIn/bodyOut through SoapSerializationEnvelope. Speaks SOAP 1.1 only.
package org.ksoap2;

import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xmlpull.v1.XmlPullParserException;

public abstract class SoapEnvelope {
	/** SOAP 1.1, the value ksoap2 gives it (Renzheng passes 110 as it is). */
	public static final int VER11 = 110;

	static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	static final String ENC = "http://schemas.xmlsoap.org/soap/encoding/";
	static final String XSD = "http://www.w3.org/2001/XMLSchema";
	static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

	/** The answer's body, filled in by parse. */
	public Object bodyIn;
	/** The request's body, written by write. */
	public Object bodyOut;

	public SoapEnvelope(int version) {
		// ksoap2 also accepts VER10 and VER12; this stub throws for every version but VER11.
		if (version != VER11) {
			throw new IllegalArgumentException("only SOAP 1.1 (VER11) is spoken, not " + version);
		}
	}

	/** Writes the whole SOAP 1.1 envelope around bodyOut. */
	public void write(Writer w) throws IOException {
		w.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		w.write("<v:Envelope xmlns:i=\"" + XSI + "\" xmlns:d=\"" + XSD
				+ "\" xmlns:c=\"" + ENC + "\" xmlns:v=\"" + ENV + "\">");
		w.write("<v:Header />");
		w.write("<v:Body>");
		writeBody(w);
		w.write("</v:Body>");
		w.write("</v:Envelope>");
		w.flush();
	}

	/**
	 * Reads an answer envelope: a soap:Fault is thrown as SoapFault, anything
	 * else in the Body is handed to parseBody.
	 */
	public void parse(InputStream in) throws IOException, XmlPullParserException {
		Document doc;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			// a broken answer is thrown below, not printed by the parser
			builder.setErrorHandler(new DefaultHandler());
			doc = builder.parse(in);
		} catch (SAXException e) {
			throw new XmlPullParserException("the answer is not XML: " + e.getMessage(), null, e);
		} catch (ParserConfigurationException e) {
			throw new XmlPullParserException("no XML parser: " + e.getMessage(), null, e);
		}
		Element envelope = doc.getDocumentElement();
		if (!ENV.equals(envelope.getNamespaceURI()) || !"Envelope".equals(envelope.getLocalName())) {
			throw new XmlPullParserException("the answer is not a SOAP 1.1 envelope: <"
					+ envelope.getNodeName() + ">");
		}
		Element body = child(envelope, ENV, "Body");
		if (body == null) {
			throw new XmlPullParserException("the SOAP envelope has no Body");
		}
		Element content = child(body, null, null);
		if (content != null && ENV.equals(content.getNamespaceURI())
				&& "Fault".equals(content.getLocalName())) {
			Element faultstring = child(content, null, "faultstring");
			throw new SoapFault(faultstring == null ? "" : faultstring.getTextContent());
		}
		parseBody(content);
	}

	/** Writes bodyOut inside <v:Body>. */
	protected abstract void writeBody(Writer w) throws IOException;

	/** Sets bodyIn from the Body's first element (null if the Body is empty). */
	protected abstract void parseBody(Element content);

	/** The first child element with that namespace and local name (null: any). */
	private static Element child(Element parent, String namespace, String localName) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			if (namespace != null && !namespace.equals(n.getNamespaceURI())) {
				continue;
			}
			if (localName != null && !localName.equals(n.getLocalName())) {
				continue;
			}
			return (Element) n;
		}
		return null;
	}
}
