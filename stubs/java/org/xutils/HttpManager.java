// Stand-in for xUtils3's HttpManager: form-urlencoded POST via HttpURLConnection on a background thread, results on the main looper.
package org.xutils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpManager {

	public <T> Callback.Cancelable post(RequestParams params, Callback.CommonCallback<T> callback) {
		Request<T> r = new Request<T>(params, callback);
		new Thread(r, "xutils-http").start();
		return r;
	}

	private static class Request<T> implements Runnable, Callback.Cancelable {
		private final RequestParams params;
		private final Callback.CommonCallback<T> callback;
		private volatile boolean cancelled, done;
		private volatile HttpURLConnection conn;

		Request(RequestParams params, Callback.CommonCallback<T> callback) {
			this.params = params;
			this.callback = callback;
		}

		@Override
		public void run() {
			String body = null;
			Throwable error = null;
			try {
				body = send();
			} catch (Throwable e) {
				error = e;
			}
			final String result = body;
			final Throwable ex = error;
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@SuppressWarnings("unchecked")
				@Override
				public void run() {
					done = true;
					if (cancelled) {
						callback.onCancelled(new Callback.CancelledException("cancelled"));
					} else if (ex == null) {
						// The body is always a String, cast unchecked; xUtils3 converts the
						// response to the callback's result type, so here a callback typed other
						// than String fails at this call.
						callback.onSuccess((T) result);
					} else {
						// isOnCallback is always false here; xUtils3 passes true when the error
						// was thrown by the callback's own onSuccess.
						callback.onError(ex, false);
					}
					callback.onFinished();
				}
			});
		}

		private String send() throws IOException {
			if (x.Ext.debug) {
				Log.d("xutils", "POST " + params.getUri() + " " + params.getBody());
			}
			HttpURLConnection c = (HttpURLConnection) new URL(params.getUri()).openConnection();
			conn = c;
			try {
				c.setConnectTimeout(params.getConnectTimeout());
				c.setRequestMethod("POST");
				c.setDoOutput(true);
				c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream os = c.getOutputStream();
				os.write(params.getBody().getBytes("UTF-8"));
				os.close();
				int code = c.getResponseCode();
				if (code >= 300) {
					throw new IOException("HTTP " + code + " " + c.getResponseMessage());
				}
				InputStream in = c.getInputStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				for (int n; (n = in.read(buf)) > 0; ) {
					out.write(buf, 0, n);
				}
				in.close();
				return out.toString("UTF-8");
			} finally {
				c.disconnect();
			}
		}

		@Override
		public void cancel() {
			if (done || cancelled) {
				return;
			}
			cancelled = true;
			HttpURLConnection c = conn;
			if (c != null) {
				c.disconnect();
			}
		}

		@Override
		public boolean isCancelled() {
			return cancelled;
		}
	}
}
