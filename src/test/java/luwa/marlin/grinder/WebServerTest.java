/*
 * Starts the whole application once through Main.main, on a database and port taken from the same
 * environment variables the configuration reads, and talks to it over HTTP. start prepares one
 * pending request so the start-up poll can be checked; later tests add requests and call endpoints
 * on the running server. All tests share one static database, so the final empty-queue check
 * relies on no other test leaving a request pending.
 */
package luwa.marlin.grinder;

import static luwa.marlin.grinder.TestDatenbank.MESSSTELLE;
import static luwa.marlin.grinder.TestDatenbank.anfrage;
import static luwa.marlin.grinder.TestDatenbank.erledigt;
import static luwa.marlin.grinder.TestDatenbank.gültigkeit;
import static luwa.marlin.grinder.TestDatenbank.q;
import static luwa.marlin.grinder.TestDatenbank.w;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * grinder started by Main, with the settings that Surefire sets: an in-memory HSQLDB and a port.
 */
class WebServerTest {
    private static final long SCHULUNGSPEGEL = 9800001;
    private static DataSource db;

    @BeforeAll
    static void start() throws Exception {
        // PegeldatenDatenbank reads the same PEGELDATEN_DB_URL, so test and server share one
        // in-memory database.
        db = TestDatenbank.neu(System.getenv("PEGELDATEN_DB_URL"));
        gültigkeit(db, MESSSTELLE, 1L, null, "00:00", null);
        gültigkeit(db, SCHULUNGSPEGEL, 1L, null, "00:00", null);
        w(db, "w", MESSSTELLE, "00:15", 100.5);
        w(db, "w", SCHULUNGSPEGEL, "00:15", 101.25);
        // Pending before the start: the poll at the start computes it.
        anfrage(db, 1, MESSSTELLE, "00:00", "01:00", false, false);

        Main.main(new String[0]);
        // Waits until request 1 is done before any test runs; startPolltSofort asserts the
        // outcome.
        warteBisErledigt(1);
    }

    /**
     * Checks every 100 ms, at most 100 times (about 10 seconds), and returns the last state
     * instead of failing, so callers assert it.
     */
    private static boolean warteBisErledigt(long id) throws Exception {
        for (int i = 0; i < 100 && !erledigt(db, id); i++)
            Thread.sleep(100);
        return erledigt(db, id);
    }

    private static HttpResponse<String> get(String pfad) throws Exception {
        return HttpClient.newHttpClient().send(
            HttpRequest.newBuilder(URI.create("http://localhost:" + System.getenv("GRINDER_PORT") + pfad)).build(),
            HttpResponse.BodyHandlers.ofString());
    }

    @Test
    void startPolltSofort() throws Exception {
        assertTrue(erledigt(db, 1));
        assertEquals(Map.of("00:15", 11.0), q(db, "q", MESSSTELLE));
    }

    @Test
    void einstiegsseiteZeigtTitelUndLinkZurQueue() throws Exception {
        HttpResponse<String> antwort = get("/");
        assertEquals(200, antwort.statusCode());
        assertEquals("text/html; charset=UTF-8", antwort.headers().firstValue("Content-Type").orElseThrow());
        assertTrue(antwort.body().contains("Server-Komponente für die Berechnung von Wasserstand (W) zu Abfluss (Q)"), antwort.body());
        assertTrue(antwort.body().contains("<a href=\"/queue\">Wartschlange der Berechnungsanfragen</a>"), antwort.body());
    }

    @Test
    void healthAntwortet() throws Exception {
        HttpResponse<String> antwort = get("/health");
        assertEquals(200, antwort.statusCode());
        assertEquals("OK", antwort.body());
    }

    @Test
    void queueZeigtAnfrageUndTriggerBerechnetSie() throws Exception {
        // Added after start; the test reads it from the queue before calling /trigger and then
        // waits for it to be done.
        anfrage(db, 2, SCHULUNGSPEGEL, "00:00", "01:00", true, false);

        HttpResponse<String> queue = get("/queue");
        assertEquals("application/json", queue.headers().firstValue("Content-Type").orElseThrow());
        // Expected JSON fields, with times formatted as day.month.year hours:minutes.
        for (String feld : List.of("\"id\" : 2", "\"messstellenNummer\" : 9800001", "\"von\" : \"01.06.2026 00:00\"",
                "\"bis\" : \"01.06.2026 01:00\"", "\"zeitpunktErledigt\" : null", "\"istErledigt\" : false"))
            assertTrue(queue.body().contains(feld), queue.body());

        assertEquals(200, get("/trigger").statusCode());

        assertTrue(warteBisErledigt(2));
        // W 101.25 on curve 1 gives 12 + 0.25 * 3 = 12.75; afterwards both requests are done and
        // the queue is an empty array.
        assertEquals(Map.of("00:15", 12.75), q(db, "q", SCHULUNGSPEGEL));
        assertEquals("[ ]", get("/queue").body());
    }
}
