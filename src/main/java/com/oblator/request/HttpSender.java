/*
 * Posts form requests through xUtils and passes either the trimmed reply text or an empty error
 * string to a ResponseListener. post3 is the entry the API subclass uses, and it always calls
 * post2 with useCache false. post2 stores the handle of the request it starts so that cancel can
 * stop it. buildUrl gives the one servlet URL on port 8080 for a given host.
 */
package com.oblator.request;

import android.content.Context;
import android.util.Log;

import com.velmevan.demo.MYApplication;

import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class HttpSender {

	// 发送并接受回调
	public void post2(Context context, RequestParams params,
			final ResponseListener listener, boolean useCache) {
		// Cached replies are kept for up to 60 000 ms.
		params.setCacheMaxAge(1000 * 60);

		params.setSslSocketFactory(new SSLSocketFactory() {
			@Override
			public String[] getDefaultCipherSuites() {
				return new String[0];
			}

			@Override
			public String[] getSupportedCipherSuites() {
				return new String[0];
			}

			@Override
			public Socket createSocket(String host, int port) {
				return null;
			}

			@Override
			public Socket createSocket(InetAddress host, int port) {
				return null;
			}

			@Override
			public Socket createSocket(String host, int port,
					InetAddress localHost, int localPort) {
				return null;
			}

			@Override
			public Socket createSocket(InetAddress address, int port,
					InetAddress localAddress, int localPort) {
				return null;
			}

			@Override
			public Socket createSocket(Socket s, String host, int port,
					boolean autoClose) {
				return null;
			}
		});
		MYApplication mapp = (MYApplication) MYApplication.getAppContext()
				.getApplicationContext();
		// Only the handle of the most recent request is kept, so cancel() acts on that request
		// alone.
		requestHandle = x.http().post(params,
				new Callback.CacheCallback<String>() {
					private String cachedResult = null;

					@Override
					public boolean onCache(String result) {
						this.cachedResult = result;
						return false; // true: 信任缓存数据，不在发起网络请求；false不信任缓存数据。
					}

					@Override
					public void onSuccess(String result) {
						Log.d("sendHttp", "success:" + result.trim());
						if (result != null) {
							this.cachedResult = result;
							// The listener gets the reply with surrounding whitespace trimmed, so
							// exact checks such as equals("1") in callers also match replies that
							// end with a newline.
							listener.onSuccess(result.trim());
						}
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						Log.d("https_post", isOnCallback + "," + ex.getMessage());
						// The exception detail goes only to the log. The listener always gets an
						// empty string.
						listener.onError("");
					}

					@Override
					public void onCancelled(Callback.CancelledException cex) {
						Log.d("https_post", "onCancelled," + cex.getMessage());
					}

					@Override
					public void onFinished() {
						Log.d("https_post", "onFinished");
					}

				});
	}

	private Callback.Cancelable requestHandle;
	public Context context;
	private static SSLContext sslContext;

	/**
	 * http请求 取消
	 */
	public void cancel() {
		// Does nothing when no request has been started or the last one is already cancelled.
		if (requestHandle != null && !requestHandle.isCancelled()) {
			Log.d("request", "current:" + requestHandle);
			requestHandle.cancel();
		}
	}

	public void post3(Context context, RequestParams params,
			final ResponseListener listener) {
		post2(context, params, listener, false);
	}

	public interface ResponseListener {

		public void onSuccess(String responseBody);

		public void onError(String msg);
	}

	// 建立请求 统一转发到ip+port
	public String buildUrl(String ip) {
		String url = "http://" + ip + ":8080/myApp/servlet/CustomerServlet";
		return url;
	}
}
