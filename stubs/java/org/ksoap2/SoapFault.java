// Stand-in for the ksoap2-android library (org.ksoap2.SoapFault), which no
// registry serves. Written from the app's callers, which only catch it: it is
// the soap:Fault of an answer, with the faultstring as its message.
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {
	private static final long serialVersionUID = 1L;

	/**
	 * ksoap2's SoapFault also carries faultcode, faultactor and detail; this stub keeps only the
	 * faultstring, as its message.
	 */
	SoapFault(String faultstring) {
		super(faultstring);
	}
}
