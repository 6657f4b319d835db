/*
 * Helpers that build a fresh in-memory database and read and write its rows over plain JDBC. neu
 * runs the shipped schema statement by statement, then adds MESSSTELLE and six curve points; the
 * other methods each insert one kind of row or read back Q values or the done mark of a request.
 * Each helper opens and closes its own connection, so with JDBC's default auto-commit every write
 * is visible to the code under test at once.
 */
package luwa.marlin.grinder;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.sql.DataSource;

import org.hsqldb.jdbc.JDBCDataSource;

/**
 * An in-memory HSQLDB in Oracle syntax mode, loaded with the shipped schema, and the test data of
 * station 1000001, which is configured as "Q aus W", with its curves 1 and 2.
 */
final class TestDatenbank {
    static final long MESSSTELLE = 1000001;

    private TestDatenbank() {}

    static DataSource neu(String url) throws Exception {
        JDBCDataSource dataSource = new JDBCDataSource();
        dataSource.setUrl(url);
        dataSource.setUser("SA");
        try (InputStream schema = TestDatenbank.class.getResourceAsStream("/schema.sql")) {
            // Lines starting with -- are removed first, (?m) making ^ and $ match at each line, so
            // a comment-only chunk becomes blank and is skipped.
            String sql = new String(schema.readAllBytes(), StandardCharsets.UTF_8).replaceAll("(?m)^--.*$", "");
            for (String statement : sql.split(";"))
                if (!statement.isBlank())
                    update(dataSource, statement);
        }
        // q_quelle 2 is the setting PollTest computes; a station with 1 is left alone.
        station(dataSource, MESSSTELLE, 2);
        // Rows of {kurve, w, q}; e.g. W 100.5 gives 11 on curve 1 (halfway between 10 and 12) and
        // 22 on curve 2.
        double[][] punkte = {{1, 100, 10}, {1, 101, 12}, {1, 102, 15}, {2, 100, 20}, {2, 101, 24}, {2, 102, 30}};
        for (double[] punkt : punkte)
            update(dataSource, "INSERT INTO ak_wert (kurve, w, q) VALUES (?, ?, ?)", (long) punkt[0], (int) punkt[1], punkt[2]);
        return dataSource;
    }

    /**
     * Binds werte in order, the first to parameter 1; the null kurve and bis of gültigkeit go
     * through here as well.
     */
    static void update(DataSource dataSource, String sql, Object... werte) throws SQLException {
        try (Connection connection = dataSource.getConnection(); PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; i < werte.length; i++)
                statement.setObject(i + 1, werte[i]);
            statement.execute();
        }
    }

    static void station(DataSource dataSource, long messstelle, int qQuelle) throws SQLException {
        update(dataSource, "INSERT INTO station_imports (messtellen_nr, q_quelle) VALUES (?, ?)", messstelle, qQuelle);
    }

    /**
     * A validity of a curve; kurve null is an outage, bis null is open-ended.
     */
    static void gültigkeit(DataSource dataSource, long messstelle, Long kurve, Long zuKurve, String von, String bis) throws SQLException {
        update(dataSource, "INSERT INTO ak_gueltigkeit (messtellen_nr, kurve, zu_kurve, von, bis) VALUES (?, ?, ?, ?, ?)",
            messstelle, kurve, zuKurve, zeit(von), bis == null ? null : zeit(bis));
    }

    static void w(DataSource dataSource, String tabelle, long messstelle, String uhrzeit, double w) throws SQLException {
        // The table name is concatenated, so one helper fills w, w_max and w_scheitel.
        update(dataSource, "INSERT INTO " + tabelle + " (messtellen_nr, zeit, w) VALUES (?, ?, ?)", messstelle, zeit(uhrzeit), w);
    }

    /**
     * A time on 1 June 2026, e.g. zeit("00:15"); "24:00" is the next midnight.
     */
    static Timestamp zeit(String uhrzeit) {
        // 24:00 is mapped by hand to the next day's midnight, so a request from 00:00 to 24:00
        // covers the whole day.
        return uhrzeit.equals("24:00") ? Timestamp.valueOf("2026-06-02 00:00:00") : Timestamp.valueOf("2026-06-01 " + uhrzeit + ":00");
    }

    static void anfrage(DataSource dataSource, long id, long messstelle, String von, String bis, boolean bearbeitet, boolean gemessen) throws SQLException {
        update(dataSource,
            "INSERT INTO q_neuberechnung (id, messtellen_nr, von, bis, erstellt_am, ueberschreibt_bearbeitet, ueberschreibt_gemessen) VALUES (?, ?, ?, ?, ?, ?, ?)",
            id, messstelle, zeit(von), zeit(bis), new Timestamp(id * 1000), bearbeitet, gemessen);
    }

    /**
     * The q values of a station in one Q table, rounded to 6 places, by time of day (e.g. "00:15").
     */
    static Map<String, Double> q(DataSource dataSource, String tabelle, long messstelle) throws SQLException {
        // LinkedHashMap keeps the time order of the query; ROUND(q, 6) lets interpolated results
        // compare equal to hand-worked values such as 16.875.
        Map<String, Double> werte = new LinkedHashMap<>();
        try (Connection connection = dataSource.getConnection();
             PreparedStatement statement = connection.prepareStatement("SELECT zeit, ROUND(q, 6) FROM " + tabelle + " WHERE messtellen_nr=? ORDER BY zeit")) {
            statement.setLong(1, messstelle);
            try (ResultSet rs = statement.executeQuery()) {
                while (rs.next()) {
                    // getObject with Double.class keeps SQL NULL as a null value, which is how
                    // gaps show up in the tests.
                    Double q = rs.getObject(2, Double.class);
                    // LocalTime.toString leaves out zero seconds, so keys read like 00:15.
                    werte.put(rs.getTimestamp(1).toLocalDateTime().toLocalTime().toString(), q);
                }
            }
        }
        return werte;
    }

    static boolean erledigt(DataSource dataSource, long id) throws SQLException {
        try (Connection connection = dataSource.getConnection();
             PreparedStatement statement = connection.prepareStatement("SELECT erledigt FROM q_neuberechnung WHERE id=?")) {
            statement.setLong(1, id);
            try (ResultSet rs = statement.executeQuery()) {
                rs.next();
                // Done means the erledigt timestamp is set; a pending request has it NULL.
                return rs.getTimestamp(1) != null;
            }
        }
    }
}
