/*
 * Serves a version line from a local HTTP server and checks the log line that checkUpdate writes
 * for a newer version, for the same version, and for a stopped server.
 */
package briveto.mapimport;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

class StarterTest
{
	@TempDir
	File	home;

	private String	published;

	private String lastLine(Fixtures.RecordingApp app)
	{
		// Each checkUpdate logs exactly one line, so the last recorded line is its result.
		return app.lines.get(app.lines.size() - 1);
	}

	@Test
	void checkUpdateReportsNewerSameAndUnreachable() throws Exception
	{
		// Port 0 lets the system pick a free port, which is read back for the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/version.txt", exchange -> {
			byte[] body = published.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		System.setProperty("mapimport.updateUrl",
		        "http://127.0.0.1:" + server.getAddress().getPort() + "/version.txt");
		Fixtures.RecordingApp app = Fixtures.app(home);
		try
		{
			// The handler reads published on each request, so changing it between calls changes
			// the reply.
			published = "1.3.0-1800\n";
			Starter.checkUpdate(app, false);
			assertTrue(lastLine(app).contains("new version 1.3.0-1800"), lastLine(app));
			published = "1.3.0-1799\n";
			Starter.checkUpdate(app, false);
			assertTrue(lastLine(app).contains("up to date"), lastLine(app));
		}
		finally
		{
			server.stop(0);
		}
		// The server is stopped, so the connection fails and the IOException branch reports it.
		Starter.checkUpdate(app, false);
		assertTrue(lastLine(app).startsWith("Unable to check for update"), lastLine(app));
	}
}
