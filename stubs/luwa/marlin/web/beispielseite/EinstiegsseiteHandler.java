// Replacement of the Marlin shared library's class, written from grinder's calls.
package luwa.marlin.web.beispielseite;

import io.undertow.server.HttpHandler;
import io.undertow.server.HttpServerExchange;
import io.undertow.util.Headers;

import luwa.marlin.web.OutputView;

/**
 * Sends a view as an HTML page.
 */
public class EinstiegsseiteHandler implements HttpHandler {
    private final OutputView seite;

    public EinstiegsseiteHandler(OutputView seite) {
        this.seite = seite;
    }

    @Override
    public void handleRequest(HttpServerExchange exchange) {
        exchange.getResponseHeaders().put(Headers.CONTENT_TYPE, "text/html; charset=UTF-8");
        exchange.getResponseSender().send(seite.html());
    }
}
