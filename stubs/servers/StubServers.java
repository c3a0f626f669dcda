/*
 * Stand-ins for the outside servers, started on this machine: one HTTP server that the app
 * reaches through the JVM's http.proxyHost/http.proxyPort setting and that answers by host name
 * (profile.example, news.example, check.vendor.example), and the game server on TCP port 10111.
 */
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class StubServers {

	private static HttpServer http;
	private static GameServer game;

	public static synchronized void startAll() throws IOException
	{
		if(http == null)
		{
			int port = Integer.parseInt(System.getProperty("http.proxyPort", "18080"));
			http = HttpServer.create(new InetSocketAddress(System.getProperty("http.proxyHost", "127.0.0.1"), port), 0);
			http.createContext("/", StubServers::dispatch);
			http.start();
		}
		if(game == null)
		{
			game = new GameServer(System.getProperty("toyshot.host", "127.0.0.1"), 10111);
		}
	}

	/** Stops the HTTP stand-ins, so that the app's requests get no answer. */
	public static synchronized void stopHttp()
	{
		if(http != null)
		{
			http.stop(0);
			http = null;
		}
	}

	private static void dispatch(HttpExchange _exchange) throws IOException
	{
		String host = _exchange.getRequestHeaders().getFirst("Host");
		host = host == null ? "" : host.replaceFirst(":.*", "");
		String path = _exchange.getRequestURI().getPath();
		Map<String, String> params = parse(_exchange.getRequestURI().getRawQuery());
		params.putAll(parse(new String(readAll(_exchange.getRequestBody()), "UTF-8")));

		Reply reply;
		if(host.equals("profile.example"))
		{
			reply = ProfileServer.answer(path, params);
		}
		else if(host.equals("news.example"))
		{
			reply = NewsServer.answer(path, params);
		}
		else if(host.equals("check.vendor.example"))
		{
			reply = CheckServer.answer(path, params);
		}
		else
		{
			reply = Reply.notFound();
		}
		_exchange.getResponseHeaders().set("Content-Type", reply.contentType);
		_exchange.sendResponseHeaders(reply.status, reply.body.length);
		OutputStream os = _exchange.getResponseBody();
		os.write(reply.body);
		os.close();
	}

	static Map<String, String> parse(String _form) throws IOException
	{
		Map<String, String> params = new HashMap<String, String>();
		if(_form == null || _form.isEmpty())
		{
			return params;
		}
		for(String pair : _form.split("&"))
		{
			int eq = pair.indexOf('=');
			if(eq > 0)
			{
				// '+' stays as it is: the app does not URL-encode what it posts (Base64 values)
				params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1).replace("+", "%2B"), "UTF-8"));
			}
		}
		return params;
	}

	static byte[] readAll(InputStream _in) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while((n = _in.read(buffer)) > 0)
		{
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	static class Reply {
		final int status;
		final String contentType;
		final byte[] body;

		Reply(int _status, String _contentType, byte[] _body)
		{
			status = _status;
			contentType = _contentType;
			body = _body;
		}

		static Reply text(String _contentType, String _body)
		{
			return new Reply(200, _contentType, _body.getBytes(java.nio.charset.StandardCharsets.UTF_8));
		}

		static Reply notFound()
		{
			return new Reply(404, "text/plain", "not found".getBytes());
		}
	}
}
