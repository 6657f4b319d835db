/*
 * Undertow handler that makes the shared Poller check its calculation queue whenever the request
 * arrives.
 */
package luwa.marlin.grinder.http.handler;

import io.undertow.server.HttpHandler;
import io.undertow.server.HttpServerExchange;

import luwa.marlin.grinder.Poller;
import luwa.marlin.logging.Logger;

public class TriggerPollHandler implements HttpHandler {

	private final Poller poller;

	public TriggerPollHandler(Poller poller) {
		this.poller = poller;
	}

	@Override
	public void handleRequest(HttpServerExchange exchange) {
		// Undertow first calls handlers on an IO thread; dispatch runs this handler again on a
		// worker thread, so logging and poller.trigger() never run on the IO thread.
		if (exchange.isInIoThread()) {
			exchange.dispatch(this);
			return;
		}

		Logger.log().info("Trigger zum Pollen der Berechnungs-Warteschlange über HTTP-Request ausgelöst");
		poller.trigger();
	}
}
