// Stand-in for the ksoap2-android library (org.ksoap2.serialization.SoapObject),
// which no registry serves. Written from the app's callers: a named element in
// a namespace, with properties added in order. toString shows it the way
// ksoap2 does, e.g. FileUploadResponse{FileUploadResult=ok; }.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/**
 * This stub only adds and prints properties; ksoap2's SoapObject also reads them back.
 */
public class SoapObject {
	final String namespace;
	final String name;
	final List<String> propertyNames = new ArrayList<String>();
	final List<Object> propertyValues = new ArrayList<Object>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public SoapObject addProperty(String name, Object value) {
		propertyNames.add(name);
		propertyValues.add(value);
		return this;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(name).append('{');
		for (int i = 0; i < propertyNames.size(); i++) {
			sb.append(propertyNames.get(i)).append('=').append(propertyValues.get(i)).append("; ");
		}
		return sb.append('}').toString();
	}
}
