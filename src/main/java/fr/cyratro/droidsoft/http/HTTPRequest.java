package fr.cyratro.droidsoft.http;

import android.content.Context;

import fr.cyratro.droidsoft.util.FileUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.client.ClientProtocolException;

/**
 * A GET request with its query parameters, run synchronously by execute() on the calling thread
 * (use HTTPSender to run it in the background).<br>
 * When the system property {@link #SERVER_PROPERTY} is set, its value replaces the scheme, host
 * and port of the coded URL, so every request goes to that server instead.
 */
public class HTTPRequest {

	/** System property holding the base URL that replaces the coded server, e.g. "http://127.0.0.1:8123/" */
	public static final String SERVER_PROPERTY = "droidsoft.server";

	// USEFUL CONSTANTS
	private static final int TIMEOUT = 15000;
	private static final String ENCODING = "UTF-8";

	// PARAMETERS
	private String url;
	private Context context;
	private List<String[]> getParameters = new ArrayList<String[]>();

	// LISTENERS
	private OnStart onStartListener = null;
	private OnFinish onFinishListener = null;


	/**
	 * @param url the coded URL, without query string
	 * @param method 1 for GET, the only method the app uses; the request is always sent as GET
	 * @param context the context handed back by getContext()
	 */
	public HTTPRequest(String url, int method, Context context) {
		this.url = url;
		this.context = context;
	}


	/**
	 * Adds a query string parameter. Parameters are sent in the order they were added, URL-encoded
	 * in UTF-8. A null value is sent empty.
	 */
	public void addGetParameter(String name, String value) {
		getParameters.add(new String[]{encode(name), encode(value)});
	}

	/**
	 * Returns the URL actually requested: the coded URL, or its path on the server set by
	 * {@link #SERVER_PROPERTY}, followed by the query string.
	 */
	public String getUrl() {
		StringBuilder fullUrl = new StringBuilder(serverUrl());
		boolean first = fullUrl.indexOf("?") < 0;
		for (String[] parameter : getParameters) {
			fullUrl.append(first ? '?' : '&').append(parameter[0]).append('=').append(parameter[1]);
			first = false;
		}
		return fullUrl.toString();
	}

	public Context getContext() {
		return context;
	}


	/**
	 * Sends the request and waits for the answer. The start listener is called first, then the
	 * finish listener gets onSuccess with the UTF-8 body on HTTP 200, or onFailed for any other
	 * status.
	 * @throws ClientProtocolException if the URL is not http or https, or the answer is not HTTP
	 * @throws IOException on any other network error
	 */
	public void execute() throws IOException {
		if (onStartListener != null)
			onStartListener.onStart(this);

		String requestUrl = getUrl();
		int schemeEnd = requestUrl.indexOf("://");
		String scheme = schemeEnd < 0 ? "" : requestUrl.substring(0, schemeEnd).toLowerCase(Locale.US);
		if (!scheme.equals("http") && !scheme.equals("https"))
			throw new ClientProtocolException("Unsupported protocol in URL: " + requestUrl);

		HttpURLConnection connection = (HttpURLConnection) new URL(requestUrl).openConnection();
		try {
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setRequestMethod("GET");

			int status;
			try {
				status = connection.getResponseCode();
			} catch (ProtocolException e) {
				ClientProtocolException protocolException = new ClientProtocolException("Invalid HTTP response from " + requestUrl);
				protocolException.initCause(e);
				throw protocolException;
			}
			// -1 means the server answered something that is not HTTP.
			if (status == -1)
				throw new ClientProtocolException("Invalid HTTP response from " + requestUrl);

			if (status == HttpURLConnection.HTTP_OK) {
				String body = readBody(connection);
				if (onFinishListener != null)
					onFinishListener.onSuccess(body, this);
			} else if (onFinishListener != null) {
				onFinishListener.onFailed(this);
			}
		} finally {
			connection.disconnect();
		}
	}


	//===============================================
	// LISTENERS SETTERS
	//===============================================

	/**
	 * Set the on start listener, called by execute() before the request is sent.
	 * @param listener
	 */
	public void setOnStart(OnStart listener) {
		onStartListener = listener;
	}

	/**
	 * Set the on finish listener, called by execute() with the result.
	 * @param listener
	 */
	public void setOnFinish(OnFinish listener) {
		onFinishListener = listener;
	}


	//===============================================
	// PRIVATE METHODS
	//===============================================

	/**
	 * The coded URL, with its scheme, host and port replaced by the SERVER_PROPERTY base when that
	 * property is set. "https://droidsoft.fr/a/b" with "http://127.0.0.1:8123/" gives
	 * "http://127.0.0.1:8123/a/b".
	 */
	private String serverUrl() {
		String server = System.getProperty(SERVER_PROPERTY);
		if (server == null || server.trim().length() == 0)
			return url;

		int hostStart = url.indexOf("://");
		if (hostStart < 0)
			return url;
		hostStart += 3;

		// The path begins at the first '/', '?' or '#' after the host.
		int pathStart = url.length();
		for (int i = hostStart; i < url.length(); i++) {
			char c = url.charAt(i);
			if (c == '/' || c == '?' || c == '#') {
				pathStart = i;
				break;
			}
		}

		String base = server.trim();
		while (base.endsWith("/"))
			base = base.substring(0, base.length() - 1);
		String path = url.substring(pathStart);
		while (path.startsWith("/"))
			path = path.substring(1);
		return base + "/" + path;
	}

	private static String encode(String value) {
		if (value == null)
			return "";
		try {
			return URLEncoder.encode(value, ENCODING);
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported.
			throw new IllegalStateException(e);
		}
	}

	private static String readBody(HttpURLConnection connection) throws IOException {
		InputStream inputStream = connection.getInputStream();
		try {
			return new String(FileUtil.readToByteBuffer(inputStream, 4096).array(), ENCODING);
		} finally {
			inputStream.close();
		}
	}


	//===============================================
	// LISTENERS
	//===============================================

	/**
	 * Notified when the request begins.
	 */
	public interface OnStart {
		void onStart(HTTPRequest request);
	}

	/**
	 * Notified with the body on HTTP 200, or of a failure for any other status.
	 */
	public interface OnFinish {
		void onSuccess(String response, HTTPRequest request);
		void onFailed(HTTPRequest request);
	}

	/**
	 * Notified of errors by HTTPSender.
	 */
	public interface OnErrorOccured {
		void onNoInternetFound(HTTPRequest request);
		void onIOException(HTTPRequest request, IOException e);
		void onClientProtocolException(HTTPRequest request, ClientProtocolException e);
	}

}
