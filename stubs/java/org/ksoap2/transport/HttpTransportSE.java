// Stand-in for the ksoap2-android library (org.ksoap2.transport.HttpTransportSE),
// which no registry serves. Written from the app's callers: call() really
// writes the SOAP 1.1 envelope, POSTs it with HttpURLConnection (so the JVM's
// http.proxyHost/http.proxyPort settings apply) and reads the answer into the
// envelope's bodyIn, or throws SoapFault for a soap:Fault.
package org.ksoap2.transport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParserException;

public class HttpTransportSE {
	private static final int TIMEOUT = 20000;

	private final String url;
	/**
	 * Set by the callers. ksoap2 then keeps dumps of the request and the
	 * answer, which no caller reads, so this stand-in keeps none.
	 */
	public boolean debug;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
		if (soapAction == null) {
			soapAction = "\"\"";
		}
		ByteArrayOutputStream request = new ByteArrayOutputStream();
		envelope.write(new OutputStreamWriter(request, "UTF-8"));
		byte[] data = request.toByteArray();

		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setUseCaches(false);
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("User-Agent", "ksoap2-android/2.6.0+");
			conn.setRequestProperty("SOAPAction", soapAction);
			conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.close();

			int status = conn.getResponseCode();
			// a .NET service answers a soap:Fault with status 500
			if (status != HttpURLConnection.HTTP_OK && status != HttpURLConnection.HTTP_INTERNAL_ERROR) {
				throw new IOException("HTTP request failed, HTTP status: " + status);
			}
			InputStream in = status == HttpURLConnection.HTTP_OK ? conn.getInputStream() : conn.getErrorStream();
			if (in == null) {
				throw new IOException("HTTP request failed, HTTP status: " + status);
			}
			try {
				envelope.parse(in);
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}
}
