/*
 * Sends a JSON body by POST to SERVER plus the action and delivers the reply body to the callback.
 * setRequest reads the request's "action" number on the calling thread, posts on a new thread, and
 * hands the result or the error text back through a main-looper Handler. Each result carries that
 * number so one callback can tell its requests apart.
 */
package com.sl.qmess.net;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts a JSON request to the app's server off the main thread and hands the reply's body to the
 * callback on the main thread.
 */
public class HttpTask {
	/** The server's address; the action is appended. Set with -Dqmess.server=URL. */
	public static String SERVER = System.getProperty("qmess.server", "http://localhost:8086/");

	/**
	 * Appended to SERVER as the URL path, so it must not start with a slash.
	 */
	private final String action;
	private final String json;
	private final RequestResultCallback callback;

	public HttpTask(String action, String json, RequestResultCallback callback) {
		this.action = action;
		this.json = json;
		this.callback = callback;
	}

	public void setRequest() {
		// Bound to the main looper, so the callback runs on the main thread whatever thread calls
		// setRequest.
		final Handler handler = new Handler(Looper.getMainLooper());
		byte kind = 0;
		try {
			// Missing "action" or invalid JSON leaves kind 0; the byte cast wraps values over 127,
			// for example 200 becomes -56.
			kind = (byte) new JSONObject(json).getInt("action");
		} catch (JSONException e) {
		}
		final byte type = kind;
		new Thread() {
			@Override
			public void run() {
				String result = null;
				String error = null;
				try {
					result = post();
				} catch (Exception e) {
					// Every failure, including a non-200 status thrown by post, reaches onFail as
					// this message.
					error = "网络连接失败: " + e.getMessage();
				}
				// With no callback the request is still sent and its reply is dropped.
				if (callback == null) {
					return;
				}
				final String body = result, fail = error;
				handler.post(new Runnable() {
					public void run() {
						if (fail == null) {
							callback.onSuccess(type, body);
						} else {
							callback.onFail(type, fail);
						}
					}
				});
			}
		}.start();
	}

	private String post() throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(SERVER + action).openConnection();
		// Each timeout is 10 seconds, so a dead server fails in about that time rather than
		// hanging the thread.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
		OutputStream out = conn.getOutputStream();
		out.write(json.getBytes("UTF-8"));
		out.close();
		int status = conn.getResponseCode();
		// Any status other than 200, such as 204, becomes the error "HTTP 204".
		if (status != HttpURLConnection.HTTP_OK) {
			throw new Exception("HTTP " + status);
		}
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// Reads until read returns -1 at the end of the stream.
		for (int n; (n = in.read(buffer)) != -1;) {
			body.write(buffer, 0, n);
		}
		in.close();
		// Decodes only after all bytes are in, so a multibyte character split between two
		// 4096-byte reads stays whole.
		return body.toString("UTF-8");
	}
}
