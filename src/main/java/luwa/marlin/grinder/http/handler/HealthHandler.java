/*
 * Answers each request with a plain-text OK; WebServerTest expects exactly that body with status
 * 200 at /health.
 */
package luwa.marlin.grinder.http.handler;

import io.undertow.server.HttpHandler;
import io.undertow.server.HttpServerExchange;
import io.undertow.util.Headers;

public class HealthHandler implements HttpHandler {

	@Override
	public void handleRequest(HttpServerExchange exchange) {
		exchange.getResponseHeaders().put(Headers.CONTENT_TYPE, "text/plain");
		exchange.getResponseSender().send("OK");
	}
}
