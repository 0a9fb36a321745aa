package network;

/**
 * Status code and body text of a finished HttpGetRequest.
 */
public class HttpResponse {
	public final int code;
	public final String body;

	public HttpResponse(int code, String body) {
		this.code = code;
		this.body = body;
	}

	public int code() {
		return code;
	}

	public String body() {
		return body;
	}
}
