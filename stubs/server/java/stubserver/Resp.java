// Stand-in for the courier back end: one answer of the stub server.
package stubserver;

import java.util.LinkedHashMap;
import java.util.Map;

final class Resp {
	final int status;
	final String contentType;
	final byte[] body;
	final Map<String, String> headers = new LinkedHashMap<String, String>();

	Resp(int status, String contentType, byte[] body) {
		this.status = status;
		this.contentType = contentType;
		this.body = body;
	}

	static Resp json(Object o) {
		return new Resp(200, "application/json; charset=utf-8", Json.write(o).getBytes(Req.UTF8));
	}

	static Resp text(String s) {
		return new Resp(200, "text/plain; charset=utf-8", s.getBytes(Req.UTF8));
	}

	static Resp html(String s) {
		return new Resp(200, "text/html; charset=utf-8", s.getBytes(Req.UTF8));
	}

	static Resp notFound(String path) {
		return new Resp(404, "text/plain; charset=utf-8", ("no such endpoint: " + path).getBytes(Req.UTF8));
	}

	Resp header(String name, String value) {
		headers.put(name, value);
		return this;
	}
}
