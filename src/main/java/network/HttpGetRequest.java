/*
 * Performs an HTTPS GET and returns the status code and the body as text. execute appends params
 * to url via buildQueryString, opens the connection with 10-second read and connect timeouts, and
 * copies every headers entry as a request property. It then reads the whole response into an
 * HttpResponse.
 */
package network;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class HttpGetRequest {
	public final Map<String, String> headers;
	public final Map<String, String> params;
	public final String url;

	public final String buildQueryString(String url, Map<String, String> params) {
		StringBuilder query = new StringBuilder();
		for (Map.Entry<String, String> param : params.entrySet()) {
			StringBuilder sb = new StringBuilder();
			sb.append(query.length() > 0 ? "&" : "");
			sb.append(param.getKey());
			sb.append("=");
			sb.append(param.getValue() != null ? param.getValue() : "");
			query.append(sb.toString());
		}
		String queryString = query.toString();
		if (queryString.isEmpty()) {
			return url;
		}
		if (url.contains("?")) {
			if (!url.endsWith("&")) {
				queryString = '&' + queryString;
			}
			return url + queryString;
		}
		return url + '?' + queryString;
	}

	public HttpResponse execute() throws IOException {
		HttpsURLConnection connection = null;
		InputStream inputStream = null;
		String body = null;
		try {
			String url2 = buildQueryString(this.url, this.params);
			// Level 2 is Log.VERBOSE, so the full URL is logged only when verbose logging is
			// enabled for that tag.
			if (Log.isLoggable("FirebaseCrashlytics", 2)) {
				Log.v("FirebaseCrashlytics", "GET Request URL: " + url2, null);
			}
			connection = (HttpsURLConnection) new URL(url2).openConnection();
			connection.setReadTimeout(10000);
			connection.setConnectTimeout(10000);
			connection.setRequestMethod("GET");
			for (Map.Entry<String, String> entry : this.headers.entrySet()) {
				connection.addRequestProperty(entry.getKey(), entry.getValue());
			}
			connection.connect();
			int responseCode = connection.getResponseCode();
			// getInputStream throws IOException for error status codes, so those reach the caller
			// as an exception rather than as an HttpResponse.
			inputStream = connection.getInputStream();
			if (inputStream != null) {
				BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
				char[] buffer = new char[8192];
				StringBuilder jsonString = new StringBuilder();
				while (true) {
					int readChars = reader.read(buffer);
					if (readChars == -1) {
						break;
					}
					jsonString.append(buffer, 0, readChars);
				}
				body = jsonString.toString();
			}
			return new HttpResponse(responseCode, body);
		} finally {
			// the stream and the connection are released on success and on failure alike
			if (inputStream != null) {
				inputStream.close();
			}
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	public HttpGetRequest(String url, Map<String, String> params) {
		// headers starts empty, so no request properties are sent unless entries are added before
		// execute.
		this.headers = new HashMap<>();
		this.url = url;
		this.params = params;
	}
}
