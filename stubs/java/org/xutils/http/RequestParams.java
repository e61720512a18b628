// Stand-in for xUtils3's RequestParams: the URL, form body parameters and connect timeout of one request.
package org.xutils.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.net.ssl.SSLSocketFactory;

public class RequestParams {
	private final String uri;
	private final StringBuilder body = new StringBuilder();
	private int connectTimeout = 15000;

	public RequestParams(String uri) {
		this.uri = uri;
	}

	public void addBodyParameter(String name, String value) {
		try {
			body.append(body.length() > 0 ? "&" : "").append(URLEncoder.encode(name, "UTF-8")).append('=')
					.append(value == null ? "" : URLEncoder.encode(value, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public void setConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	// No response cache here: every request goes to the network.
	public void setCacheMaxAge(long maxAge) {
	}

	// Only plain http URLs are used; the factory is not needed.
	public void setSslSocketFactory(SSLSocketFactory factory) {
	}

	public String getUri() {
		return uri;
	}

	public String getBody() {
		return body.toString();
	}

	public int getConnectTimeout() {
		return connectTimeout;
	}
}
