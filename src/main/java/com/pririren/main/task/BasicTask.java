package com.pririren.main.task;

import android.content.Context;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.entity.mime.MultipartEntity;

/**
 * Base of the remote calls: fetches a URL (GET) or posts a multipart entity and returns the body
 * as text. An IOException reaches the subclass, which reports it as an internet error.
 */
public abstract class BasicTask extends AsyncTask<String, Void, Object> {

	protected CompleteListener mCompleteListener;
	protected Context mContext;

	public BasicTask(CompleteListener pCompleteListener, Context context) {
		mCompleteListener = pCompleteListener;
		mContext = context;
	}

	protected String getJson(String url) throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		try {
			return readBody(con);
		} finally {
			con.disconnect();
		}
	}

	protected String getJson(String url, MultipartEntity entity) throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		try {
			con.setDoOutput(true);
			con.setRequestMethod("POST");
			con.setRequestProperty("Content-Type", entity.getContentType().getValue());
			OutputStream out = con.getOutputStream();
			entity.writeTo(out);
			out.close();
			return readBody(con);
		} finally {
			con.disconnect();
		}
	}

	private String readBody(HttpURLConnection con) throws IOException {
		InputStream in = con.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			body.write(buf, 0, n);
		}
		in.close();
		return body.toString("UTF-8");
	}
}
