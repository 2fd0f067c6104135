// Stand-in for the ksoap2-android library
// (org.ksoap2.serialization.SoapSerializationEnvelope), which no registry
// serves. Written from the app's callers: they set bodyOut to a SoapObject and
// dotNet to true, and read the answer's result through getResponse. The
// request is written as ksoap2 writes it; the answer's <XxxResponse> becomes
// bodyIn, a SoapObject whose properties are its child elements (text, or a
// SoapObject when the child has elements of its own).
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.Writer;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SoapSerializationEnvelope extends SoapEnvelope {
	/** true: the properties are in the method's namespace, as .NET services want. */
	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	@Override
	protected void writeBody(Writer w) throws IOException {
		if (bodyOut == null) {
			return;
		}
		SoapObject body = (SoapObject) bodyOut;
		w.write("<" + body.name + " xmlns=\"" + escape(body.namespace)
				+ "\" id=\"o0\" c:root=\"1\">");
		for (int i = 0; i < body.propertyNames.size(); i++) {
			String name = body.propertyNames.get(i);
			Object value = body.propertyValues.get(i);
			w.write("<" + name);
			if (!dotNet) {
				w.write(" xmlns=\"\"");
			}
			if (value == null) {
				w.write(" i:null=\"true\" />");
				continue;
			}
			// A SoapObject value is written as its toString text, where ksoap2 writes it as nested
			// elements.
			w.write(" i:type=\"d:" + xsdType(value) + "\">");
			w.write(escape(String.valueOf(value)));
			w.write("</" + name + ">");
		}
		w.write("</" + body.name + ">");
	}

	/** The answer's first property (RegStep3 reads the upload's result), or null. */
	public Object getResponse() throws SoapFault {
		SoapObject body = (SoapObject) bodyIn;
		return body == null || body.propertyValues.isEmpty() ? null : body.propertyValues.get(0);
	}

	@Override
	protected void parseBody(Element content) {
		bodyIn = content == null ? null : toSoapObject(content);
	}

	private static SoapObject toSoapObject(Element element) {
		SoapObject object = new SoapObject(element.getNamespaceURI(), element.getLocalName());
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			Element child = (Element) n;
			object.addProperty(child.getLocalName(),
					hasElements(child) ? toSoapObject(child) : child.getTextContent());
		}
		return object;
	}

	private static boolean hasElements(Element element) {
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				return true;
			}
		}
		return false;
	}

	private static String xsdType(Object value) {
		if (value instanceof Integer) {
			return "int";
		}
		if (value instanceof Long) {
			return "long";
		}
		if (value instanceof Boolean) {
			return "boolean";
		}
		return "string";
	}

	private static String escape(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&apos;");
				break;
			case '\r':
				sb.append("&#13;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
