// Stand-in for the courier back end. A small HTTP server on the JDK's com.sun.net.httpserver that
// the app reaches as its HTTP proxy (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=18080): every
// request arrives with an absolute URI for whatever host the code names, and is answered by the
// URL's path alone. Answers are computed from the state in Store, seeded from the data folder.
package stubserver;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public final class StubServer {

	public static final int DEFAULT_PORT = 18080;

	interface Handler {
		Resp handle(Req r) throws Exception;
	}

	private final HttpServer http;
	private final ExecutorService pool;
	final Store store;
	private final Map<String, Handler> exact = new LinkedHashMap<String, Handler>();
	private final List<Object[]> suffixes = new ArrayList<Object[]>();
	private final List<Object[]> prefixes = new ArrayList<Object[]>();

	private StubServer(HttpServer http, Store store) {
		this.http = http;
		this.store = store;
		this.pool = Executors.newCachedThreadPool(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "stub-server");
				t.setDaemon(true);
				return t;
			}
		});
	}

	/** Starts a server on 127.0.0.1:port with its state loaded from dataDir. */
	public static StubServer start(int port, File dataDir) {
		try {
			Store store = new Store(dataDir);
			store.load();
			HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			final StubServer s = new StubServer(http, store);
			AccountApi.register(s);
			ScanApi.register(s);
			TaskApi.register(s);
			InfoApi.register(s);
			http.createContext("/", new HttpHandler() {
				@Override
				public void handle(HttpExchange ex) throws IOException {
					s.serve(ex);
				}
			});
			http.setExecutor(s.pool);
			http.start();
			return s;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Stops the server at once. */
	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** The port the server listens on. */
	public int getPort() {
		return http.getAddress().getPort();
	}

	public static void main(String[] args) {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		File dataDir = new File(args.length > 1 ? args[1] : "stubs/server/data");
		StubServer s = start(port, dataDir);
		System.out.println("stub server on 127.0.0.1:" + s.getPort() + ", data " + dataDir.getAbsolutePath());
	}

	// ----------------------------------------------------------------- routing

	void on(String path, Handler h) {
		exact.put(path, h);
	}

	void onSuffix(String suffix, Handler h) {
		suffixes.add(new Object[] { suffix, h });
	}

	void onPrefix(String prefix, Handler h) {
		prefixes.add(new Object[] { prefix, h });
	}

	private Handler route(String path) {
		Handler h = exact.get(path);
		if (h != null) {
			return h;
		}
		for (Object[] s : suffixes) {
			if (path.endsWith((String) s[0])) {
				return (Handler) s[1];
			}
		}
		for (Object[] p : prefixes) {
			if (path.startsWith((String) p[0])) {
				return (Handler) p[1];
			}
		}
		return null;
	}

	static void log(String line) {
		System.out.println("[stub] " + line);
		System.out.flush();
	}

	private void serve(HttpExchange ex) throws IOException {
		Resp resp;
		String path = ex.getRequestURI().getPath();
		try {
			log(ex.getRequestMethod() + " " + path);
			Req req = Req.read(ex);
			Handler h = route(req.path);
			if (h == null) {
				resp = Resp.notFound(req.path);
			} else {
				synchronized (store) {
					resp = h.handle(req);
				}
			}
		} catch (Exception e) {
			StringWriter sw = new StringWriter();
			e.printStackTrace(new PrintWriter(sw));
			log("error on " + path + ": " + sw);
			resp = new Resp(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(Req.UTF8));
		}
		try {
			ex.getResponseHeaders().set("Content-Type", resp.contentType);
			for (Map.Entry<String, String> e : resp.headers.entrySet()) {
				ex.getResponseHeaders().add(e.getKey(), e.getValue());
			}
			boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
			ex.sendResponseHeaders(resp.status, head || resp.body.length == 0 ? -1 : resp.body.length);
			if (!head && resp.body.length > 0) {
				OutputStream out = ex.getResponseBody();
				out.write(resp.body);
				out.close();
			}
		} finally {
			ex.close();
		}
	}
}
