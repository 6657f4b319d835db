package luwa.marlin.grinder.http.handler;

import io.undertow.server.HttpHandler;
import io.undertow.server.HttpServerExchange;
import io.undertow.util.Headers;

import java.sql.Connection;
import java.util.List;

import javax.sql.DataSource;

import luwa.marlin.grinder.berechnung.Berechnungsanfrage;
import luwa.marlin.grinder.json.BerechnungsanfrageSerializer;
import luwa.marlin.grinder.repository.sql.SQLRepositories;

/**
 * Answers with the pending Berechnungsanfragen as a JSON array.
 */
public class QueueHandler implements HttpHandler {

	private final DataSource dataSource;

	public QueueHandler(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	@Override
	public void handleRequest(HttpServerExchange exchange) throws Exception {
		// As in TriggerPollHandler: the JDBC work runs on a worker thread, not on the IO thread.
		if (exchange.isInIoThread()) {
			exchange.dispatch(this);
			return;
		}

		List<Berechnungsanfrage> berechnungsanfragen;
		try (Connection connection = dataSource.getConnection()) {
			berechnungsanfragen = new SQLRepositories(connection).berechnungsanfragenRepository().anstehendeBerechnungsanfragen();
		}

		exchange.getResponseHeaders().put(Headers.CONTENT_TYPE, "application/json");
		exchange.startBlocking();
		new BerechnungsanfrageSerializer().write(exchange.getOutputStream(), berechnungsanfragen);
	}
}
