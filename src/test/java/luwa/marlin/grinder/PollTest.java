/*
 * Each test fills a fresh in-memory database through TestDatenbank with validities, W values,
 * existing Q rows and recalculation requests, runs Poll, and reads back the Q tables and the done
 * mark of each request. The tests with two requests need one poll for both, while the flag test
 * polls after each request to see the flags one at a time.
 */
package luwa.marlin.grinder;

import static luwa.marlin.grinder.TestDatenbank.MESSSTELLE;
import static luwa.marlin.grinder.TestDatenbank.anfrage;
import static luwa.marlin.grinder.TestDatenbank.erledigt;
import static luwa.marlin.grinder.TestDatenbank.gültigkeit;
import static luwa.marlin.grinder.TestDatenbank.q;
import static luwa.marlin.grinder.TestDatenbank.station;
import static luwa.marlin.grinder.TestDatenbank.update;
import static luwa.marlin.grinder.TestDatenbank.w;
import static luwa.marlin.grinder.TestDatenbank.zeit;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The recalculation of Q from W, each case through one Poll as the Poller runs it. The expected Q
 * values are worked out by hand from the curve points in TestDatenbank.
 */
class PollTest {
    /**
     * Appended to the database URL so each test gets its own name (poll1, poll2, ...) and starts
     * empty, since in-memory HSQLDB databases of one name are shared within the JVM.
     */
    private static int nummer;
    private DataSource db;

    @BeforeEach
    void datenbank() throws Exception {
        db = TestDatenbank.neu("jdbc:hsqldb:mem:poll" + ++nummer + ";sql.syntax_ora=true");
    }

    /**
     * Existing Q row with a quelle code; the flag test shows that code 4 is replaced only with
     * ueberschreibt_bearbeitet and code 1 only with ueberschreibt_gemessen.
     */
    private void vorhandenesQ(long messstelle, String uhrzeit, double q, int quelle) throws SQLException {
        update(db, "INSERT INTO q (messtellen_nr, zeit, q, quelle) VALUES (?, ?, ?, ?)", messstelle, zeit(uhrzeit), q, quelle);
    }

    private void poll() {
        new Poll(db).perform();
    }

    @Test
    void regulaereKurveInterpoliertZwischenFloorUndCeilInAllenZeitreihen() throws Exception {
        gültigkeit(db, MESSSTELLE, 1L, null, "00:00", null);
        for (String tabelle : List.of("w", "w_max", "w_scheitel")) {
            // Curve 1: 100.5 lies halfway between 10 and 12, giving 11; 101.25 gives 12 + 0.25 * 3
            // = 12.75.
            w(db, tabelle, MESSSTELLE, "00:15", 100.5);
            w(db, tabelle, MESSSTELLE, "00:30", 101.25);
            // The end of the request is exclusive.
            w(db, tabelle, MESSSTELLE, "01:00", 102);
        }
        anfrage(db, 1, MESSSTELLE, "00:00", "01:00", false, false);

        poll();

        for (String tabelle : List.of("q", "q_max", "q_scheitel"))
            assertEquals(Map.of("00:15", 11.0, "00:30", 12.75), q(db, tabelle, MESSSTELLE), tabelle);
        assertTrue(erledigt(db, 1));
    }

    @Test
    void wKorrekturGiltNurInIhremZeitraum() throws Exception {
        gültigkeit(db, MESSSTELLE, 1L, null, "00:00", null);
        w(db, "w", MESSSTELLE, "00:15", 100.5);
        w(db, "w", MESSSTELLE, "00:45", 100.5);
        // The +1 correction covers only 00:30 to 01:00, so 00:45 becomes 101.5 and gives 12 + 0.5
        // * 3 = 13.5, while 00:15 keeps 11.
        update(db, "INSERT INTO w_korrektur (messtellen_nr, delta_w, von, bis) VALUES (?, ?, ?, ?)",
            MESSSTELLE, 1.0, zeit("00:30"), zeit("01:00"));
        anfrage(db, 1, MESSSTELLE, "00:00", "01:00", false, false);

        poll();

        assertEquals(Map.of("00:15", 11.0, "00:45", 13.5), q(db, "q", MESSSTELLE));
        assertTrue(erledigt(db, 1));
    }

    @Test
    void kurvenuebergangGewichtetBeideKurvenLinear() throws Exception {
        gültigkeit(db, MESSSTELLE, 1L, 2L, "00:00", "01:00");
        for (String tabelle : List.of("w", "w_max")) {
            w(db, tabelle, MESSSTELLE, "00:15", 101.5);
            // No curve points: q NULL in the continuous series, no row in the discrete one.
            w(db, tabelle, MESSSTELLE, "00:30", 110);
        }
        anfrage(db, 1, MESSSTELLE, "00:00", "01:00", false, false);

        poll();

        // A quarter into the transition: 3/4 * 13.5 (curve 1) + 1/4 * 27 (curve 2).
        Map<String, Double> erwartet = new HashMap<>(Map.of("00:15", 16.875));
        erwartet.put("00:30", null);
        assertEquals(erwartet, q(db, "q", MESSSTELLE));
        assertEquals(Map.of("00:15", 16.875), q(db, "q_max", MESSSTELLE));
        assertTrue(erledigt(db, 1));
    }

    @Test
    void ausfallSchreibtLueckenNurInDieKontinuierlicheZeitreihe() throws Exception {
        gültigkeit(db, MESSSTELLE, null, null, "00:00", null);
        w(db, "w", MESSSTELLE, "00:15", 100.5);
        w(db, "w_max", MESSSTELLE, "00:15", 100.5);
        anfrage(db, 1, MESSSTELLE, "00:00", "01:00", false, false);

        poll();

        assertEquals(Collections.singletonMap("00:15", null), q(db, "q", MESSSTELLE));
        assertEquals(Map.of(), q(db, "q_max", MESSSTELLE));
        assertTrue(erledigt(db, 1));
    }

    @Test
    void bearbeiteteUndGemesseneWerteWerdenNurMitIhremFlagNeuBerechnet() throws Exception {
        gültigkeit(db, MESSSTELLE, 1L, null, "00:00", null);
        w(db, "w", MESSSTELLE, "00:15", 100.5);
        w(db, "w", MESSSTELLE, "00:30", 100.5);
        // Without flags both existing values survive the first poll.
        vorhandenesQ(MESSSTELLE, "00:15", 99, 4);
        vorhandenesQ(MESSSTELLE, "00:30", 88, 1);

        anfrage(db, 1, MESSSTELLE, "00:00", "01:00", false, false);
        poll();
        assertEquals(Map.of("00:15", 99.0, "00:30", 88.0), q(db, "q", MESSSTELLE));

        // Only the code 4 row at 00:15 is replaced by the computed 11; the code 1 row keeps 88.
        anfrage(db, 2, MESSSTELLE, "00:00", "01:00", true, false);
        poll();
        assertEquals(Map.of("00:15", 11.0, "00:30", 88.0), q(db, "q", MESSSTELLE));

        // Now the code 1 row is recomputed as well; 00:15 already holds the 11 from request 2.
        anfrage(db, 3, MESSSTELLE, "00:00", "01:00", false, true);
        poll();
        assertEquals(Map.of("00:15", 11.0, "00:30", 11.0), q(db, "q", MESSSTELLE));
        assertTrue(erledigt(db, 1) && erledigt(db, 2) && erledigt(db, 3));
    }

    @Test
    void nurMessstellenMitQausWOderSchulungspegelWerdenBerechnet() throws Exception {
        long gemessen = 1000002;
        long schulungspegel = 9800001;
        // q_quelle 1, unlike the q_quelle 2 of MESSSTELLE; the schulungspegel station has no
        // station_imports row and is still computed.
        station(db, gemessen, 1);
        for (long messstelle : new long[] {gemessen, schulungspegel}) {
            gültigkeit(db, messstelle, 1L, null, "00:00", null);
            w(db, "w", messstelle, "00:15", 100.5);
        }
        // At a time with no W value, so it survives only if the station is left alone entirely.
        vorhandenesQ(gemessen, "00:30", 77, 2);
        anfrage(db, 1, gemessen, "00:00", "01:00", false, false);
        anfrage(db, 2, schulungspegel, "00:00", "01:00", false, false);

        poll();

        // Nothing cleared or written, and still marked done.
        assertEquals(Map.of("00:30", 77.0), q(db, "q", gemessen));
        assertTrue(erledigt(db, 1));
        assertEquals(Map.of("00:15", 11.0), q(db, "q", schulungspegel));
        assertTrue(erledigt(db, 2));
    }

    @Test
    void neuereKurvengueltigkeitGehtBeiUeberlappungVor() throws Exception {
        gültigkeit(db, MESSSTELLE, 1L, null, "00:00", null);
        // Both validities are open-ended and overlap from 12:00; the later one wins, so W 101
        // gives 12 on curve 1 at 11:00 and 24 on curve 2 at 13:00.
        gültigkeit(db, MESSSTELLE, 2L, null, "12:00", null);
        w(db, "w", MESSSTELLE, "11:00", 101);
        w(db, "w", MESSSTELLE, "13:00", 101);
        anfrage(db, 1, MESSSTELLE, "00:00", "24:00", false, false);

        poll();

        assertEquals(Map.of("11:00", 12.0, "13:00", 24.0), q(db, "q", MESSSTELLE));
    }

    @Test
    void fehlschlagendeAnfrageWirdZurueckgerolltUndBleibtAnstehend() throws Exception {
        long fehlerhaft = 1000003;
        station(db, fehlerhaft, 2);
        gültigkeit(db, MESSSTELLE, 1L, null, "00:00", null);
        w(db, "w", MESSSTELLE, "00:15", 100.5);
        // A transition without an end fails, after the newer curve has already been written.
        gültigkeit(db, fehlerhaft, 1L, 2L, "00:00", null);
        gültigkeit(db, fehlerhaft, 1L, null, "12:00", null);
        w(db, "w", fehlerhaft, "13:00", 101);
        // Lies inside the newer validity; finding 77 unchanged after the poll shows the write
        // there was rolled back.
        vorhandenesQ(fehlerhaft, "13:00", 77, 2);
        anfrage(db, 1, MESSSTELLE, "00:00", "24:00", false, false);
        anfrage(db, 2, fehlerhaft, "00:00", "24:00", false, false);

        poll();

        // The failure of request 2 does not stop request 1 from being computed and marked done;
        // request 2 stays pending for a later poll.
        assertTrue(erledigt(db, 1));
        assertEquals(Map.of("00:15", 11.0), q(db, "q", MESSSTELLE));
        assertFalse(erledigt(db, 2));
        assertEquals(Map.of("13:00", 77.0), q(db, "q", fehlerhaft));
    }
}
