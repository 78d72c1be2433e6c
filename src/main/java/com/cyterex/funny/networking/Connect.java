/*
 * Wraps HttpURLConnection for three kinds of requests: a GET that returns the body as UTF-8 text
 * and can keep the PHP session cookie, a multipart POST of files that reports progress through a
 * Handler, and a download of a picture into a folder on its own thread. All of them connect
 * through open, which sets the timeouts and the Cookie header, read through readBytes, which
 * drains and closes the stream, and disconnect in finally.
 */
package com.cyterex.funny.networking;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyterex.funny.lib.Constants;
import com.cyterex.funny.lib.Library;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Every request the app makes to the site. A failure of any kind gives "", which the callers
 * take as a network error.
 */
public class Connect {
	/**
	 * Marks each part of the multipart body.
	 */
	private static final String BOUNDARY = "----funnyBoundary";

	/**
	 * With keepSession the answer's PHPSESSID cookie is stored in the settings and in
	 * Constants.SESSION.
	 */
	public static String RequestHTTPGet(Context context, String url, String cookie, boolean keepSession) {
		HttpURLConnection conn = null;
		try {
			conn = open(url, cookie);
			// getInputStream throws on an HTTP error status, so such answers also end in the
			// catch.
			String body = read(conn.getInputStream());
			if (keepSession) {
				for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
					// Header names are compared ignoring case; the status line's null key fails
					// the check and is skipped.
					if (!"Set-Cookie".equalsIgnoreCase(header.getKey()))
						continue;
					for (String value : header.getValue()) {
						if (value.startsWith("PHPSESSID=")) {
							// For example, "PHPSESSID=abc123; path=/" gives "abc123".
							Constants.SESSION = value.split(";")[0].substring("PHPSESSID=".length());
							Library.putVariableShare(context, "PHPSESSID", Constants.SESSION);
						}
					}
				}
			}
			return body;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	/**
	 * Posts the files as multipart/form-data. While a file is sent the handler gets Messages with
	 * obj its name and arg1 the percent of it sent.
	 */
	public static String uploadFile(String url, ArrayList<String> files, Handler handler, String cookie) {
		HttpURLConnection conn = null;
		try {
			conn = open(url, cookie);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			// With fixed-length streaming the declared length must equal the bytes written: the
			// closing line, then for each file its part header, its bytes and the 2 of the CRLF
			// after it.
			long length = ("--" + BOUNDARY + "--\r\n").length();
			for (String path : files)
				length += partHeader(new File(path)).length + new File(path).length() + 2;
			// Streams the body without buffering it all in memory.
			conn.setFixedLengthStreamingMode(length);
			OutputStream out = conn.getOutputStream();
			byte[] buffer = new byte[8192];
			for (String path : files) {
				File file = new File(path);
				out.write(partHeader(file));
				InputStream in = new FileInputStream(file);
				long sent = 0;
				int n;
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
					sent += n;
					// Percent of this file so far, e.g. 4096 of 8192 bytes gives arg1 50; the
					// handler must not be null.
					handler.sendMessage(Message.obtain(handler, 0, (int) (sent * 100 / file.length()), 0, file.getName()));
				}
				in.close();
				// Ends the part; this is the 2 counted per file above.
				out.write("\r\n".getBytes());
			}
			// The closing delimiter, whose length was counted first.
			out.write(("--" + BOUNDARY + "--\r\n").getBytes());
			out.close();
			// The answer is read only after the body is closed.
			return read(conn.getInputStream());
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	/**
	 * Saves the picture into the folder off the main thread; with addToGallery the media scanner
	 * is told of the file.
	 */
	public static void downloadImg(final Context context, final String url, final String folder, final boolean addToGallery) {
		// Returns at once; the caller hears nothing of success or failure.
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = open(url, "");
					File dir = new File(folder);
					// Creates the folder and its parents; an existing folder is left as it is.
					dir.mkdirs();
					// The file takes the url's last segment, e.g. ".../a/b.jpg" saves as "b.jpg",
					// replacing any file of that name.
					File file = new File(dir, url.substring(url.lastIndexOf('/') + 1));
					OutputStream out = new FileOutputStream(file);
					// The whole picture is held in memory before it is written.
					out.write(readBytes(conn.getInputStream()));
					out.close();
					if (addToGallery)
						Library.galleryAddPic(context, file.getAbsolutePath());
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (conn != null)
						conn.disconnect();
				}
			}
		}).start();
	}

	private static HttpURLConnection open(String url, String cookie) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// 15 s to connect and 30 s per read; a timeout throws into the caller's catch.
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		// A null or empty cookie sends no Cookie header.
		if (cookie != null && cookie.length() > 0)
			conn.setRequestProperty("Cookie", cookie);
		return conn;
	}

	private static byte[] partHeader(File file) {
		// Every file goes under the field "image[]", so the server sees them as one array.
		return ("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"image[]\"; filename=\"" + file.getName()
				+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes();
	}

	private static byte[] readBytes(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		// read returns -1 at the end, which stops the loop.
		while ((n = in.read(buffer)) > 0)
			out.write(buffer, 0, n);
		in.close();
		return out.toByteArray();
	}

	private static String read(InputStream in) throws Exception {
		// Decodes the body as UTF-8 whatever the server declares.
		return new String(readBytes(in), "UTF-8");
	}
}
