/*
 * Wires the service together at startup. It creates one data source from the system environment
 * and starts a Poller on it with a fixed period. It then serves four GET routes through Undertow
 * on the configured host and port. The /trigger handler receives the same Poller, and the /queue
 * handler the same data source, so HTTP requests and background polling share them.
 */
package luwa.marlin.grinder;

import static io.undertow.util.Methods.GET;
import static luwa.marlin.database.PegeldatenDatenbank.fromSystemEnvironment;
import static luwa.marlin.logging.Logger.log;

import io.undertow.Handlers;
import io.undertow.Undertow;
import io.undertow.server.RoutingHandler;

import java.sql.SQLException;
import java.time.Duration;

import javax.sql.DataSource;

import luwa.marlin.configuration.ConfiguredNetwork;
import luwa.marlin.grinder.http.Beispiele;
import luwa.marlin.grinder.http.handler.HealthHandler;
import luwa.marlin.grinder.http.handler.QueueHandler;
import luwa.marlin.grinder.http.handler.TriggerPollHandler;
import luwa.marlin.web.beispielseite.EinstiegsseiteHandler;

/**
 * Startet einen simplen Web-Server mit nützlichen Default-Routen, z.B. für Health-Check.
 */
public class WebServer {
    /**
     * Sleep time between the periodic triggers that the Poller sends itself; /trigger can request
     * a poll in between.
     */
    private static final Duration pollPeriod = Duration.ofMinutes(5);

    /**
     * Returns once the listener is running, and propagates any SQLException from creating the data
     * source. The poller is started before the routes and the server exist.
     */
    public void startFor(ConfiguredNetwork network) throws SQLException {
        DataSource dataSource = pegeldatenDataSource();
        Poller poller = new Poller(dataSource, pollPeriod);
        poller.start();

        TriggerPollHandler triggerPollHandler = new TriggerPollHandler(poller);
        QueueHandler queueHandler = new QueueHandler(dataSource);

        RoutingHandler routes = Handlers.routing()
            .add(GET, "/", new EinstiegsseiteHandler(Beispiele.Seite))
            .add(GET, "/trigger", triggerPollHandler)
            .add(GET, "/queue", queueHandler)
            .add(GET, "/health", new HealthHandler());

        // Binds one plain HTTP listener to the network's host and port; the routing handler
        // answers every request.
        Undertow server = Undertow.builder()
            .addHttpListener(network.port(), network.host())
            .setHandler(routes)
            .build();

        server.start();

        log().info(
            String.format("Server started and listening on http://%s:%d.\n",
            network.host(), network.port())
        );
    }

    private DataSource pegeldatenDataSource() throws SQLException {
        return fromSystemEnvironment().createAsDataSource();
    }
}
