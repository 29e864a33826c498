// Stand-in for the courier back end: one HTTP request as the stub server sees it
// (query, form-urlencoded body and multipart parts merged into one parameter map).
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;

final class Req {

	static final Charset UTF8 = Charset.forName("UTF-8");
	private static final Charset LATIN1 = Charset.forName("ISO-8859-1");

	/** One uploaded file part. */
	static final class Part {
		final String field;
		final String fileName;
		final byte[] data;

		Part(String field, String fileName, byte[] data) {
			this.field = field;
			this.fileName = fileName;
			this.data = data;
		}

		String text() {
			return new String(data, UTF8);
		}
	}

	final String method;
	final URI uri;
	final String path;
	final Map<String, String> params = new LinkedHashMap<String, String>();
	final List<Part> files = new ArrayList<Part>();
	final byte[] body;
	final String contentType;

	private Req(String method, URI uri, byte[] body, String contentType) {
		this.method = method;
		this.uri = uri;
		this.path = uri.getPath() == null ? "/" : uri.getPath();
		this.body = body;
		this.contentType = contentType == null ? "" : contentType;
	}

	static Req read(HttpExchange ex) throws IOException {
		byte[] body = readAll(ex.getRequestBody());
		Req r = new Req(ex.getRequestMethod(), ex.getRequestURI(), body,
				ex.getRequestHeaders().getFirst("Content-Type"));
		r.parseForm(r.uri.getRawQuery());
		String ct = r.contentType.toLowerCase(Locale.ROOT);
		if (ct.startsWith("multipart/")) {
			r.parseMultipart();
		} else if (body.length > 0 && (ct.startsWith("application/x-www-form-urlencoded")
				|| (ct.isEmpty() && looksLikeForm(body)))) {
			r.parseForm(new String(body, UTF8));
		}
		return r;
	}

	/** The parameter, or "" when absent. */
	String get(String name) {
		String v = params.get(name);
		return v == null ? "" : v;
	}

	/** The first non-empty parameter among the names given, or "". */
	String first(String... names) {
		for (String n : names) {
			String v = params.get(n);
			if (v != null && !v.trim().isEmpty()) {
				return v.trim();
			}
		}
		return "";
	}

	String bodyText() {
		return new String(body, UTF8);
	}

	private static boolean looksLikeForm(byte[] body) {
		String s = new String(body, UTF8);
		return s.indexOf('=') > 0 && s.indexOf('\n') < 0;
	}

	private void parseForm(String raw) {
		if (raw == null || raw.isEmpty()) {
			return;
		}
		for (String pair : raw.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(decode(k), decode(v));
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	private void parseMultipart() {
		String boundary = null;
		for (String piece : contentType.split(";")) {
			String p = piece.trim();
			if (p.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
				boundary = p.substring("boundary=".length());
				if (boundary.startsWith("\"") && boundary.endsWith("\"") && boundary.length() > 1) {
					boundary = boundary.substring(1, boundary.length() - 1);
				}
			}
		}
		if (boundary == null) {
			return;
		}
		// Latin-1 maps each byte to one char, so offsets in the string are offsets in the bytes.
		String all = new String(body, LATIN1);
		String delim = "--" + boundary;
		int pos = all.indexOf(delim);
		while (pos >= 0) {
			int start = pos + delim.length();
			if (all.startsWith("--", start)) {
				break;
			}
			int next = all.indexOf(delim, start);
			if (next < 0) {
				break;
			}
			String part = all.substring(start, next);
			if (part.startsWith("\r\n")) {
				part = part.substring(2);
			} else if (part.startsWith("\n")) {
				part = part.substring(1);
			}
			if (part.endsWith("\r\n")) {
				part = part.substring(0, part.length() - 2);
			} else if (part.endsWith("\n")) {
				part = part.substring(0, part.length() - 1);
			}
			int headEnd = part.indexOf("\r\n\r\n");
			int sep = 4;
			if (headEnd < 0) {
				headEnd = part.indexOf("\n\n");
				sep = 2;
			}
			if (headEnd >= 0) {
				String head = part.substring(0, headEnd);
				byte[] data = part.substring(headEnd + sep).getBytes(LATIN1);
				String field = headerAttr(head, "name");
				String fileName = headerAttr(head, "filename");
				if (fileName != null) {
					files.add(new Part(field, new String(fileName.getBytes(LATIN1), UTF8), data));
				} else if (field != null) {
					params.put(new String(field.getBytes(LATIN1), UTF8), new String(data, UTF8));
				}
			}
			pos = next;
		}
	}

	private static String headerAttr(String head, String attr) {
		String lower = head.toLowerCase(Locale.ROOT);
		int from = 0;
		while (true) {
			int i = lower.indexOf(attr + "=", from);
			if (i < 0) {
				return null;
			}
			// make sure "name=" is not the tail of "filename="
			if (i > 0 && Character.isLetter(lower.charAt(i - 1))) {
				from = i + 1;
				continue;
			}
			int v = i + attr.length() + 1;
			if (v < head.length() && head.charAt(v) == '"') {
				int end = head.indexOf('"', v + 1);
				return end < 0 ? head.substring(v + 1) : head.substring(v + 1, end);
			}
			int end = v;
			while (end < head.length() && head.charAt(end) != ';' && head.charAt(end) != '\r'
					&& head.charAt(end) != '\n') {
				end++;
			}
			return head.substring(v, end).trim();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
