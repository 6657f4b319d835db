/*
 * Writes discharge (Q) values into a time series' Q table by turning the water levels (W) of its W
 * table into Q with curve points from ak_wert, entirely inside the database through INSERT ...
 * SELECT statements. Each public method builds its SQL from the Zeitreihe's table names and then
 * binds parameters in the exact order of the markers in that text. Inserts skip timestamps that
 * already have a Q row, so replacing values needs leereAbfluss first for the same range. All
 * statements run on the one Connection passed in, which this class neither commits nor closes.
 */
package luwa.marlin.grinder.repository.sql;

import static javax.measure.MetricPrefix.CENTI;
import static luwa.marlin.grinder.domue4ne.QuelleQ.QausW;
import static luwa.marlin.grinder.domue4ne.QuelleQ.Qgemessen;
import static luwa.marlin.grinder.domue4ne.QuelleQ.bearbeitet;
import static luwa.marlin.grinder.repository.sql.SQLHelpers.setDateTime;
import static tech.units.indriya.unit.Units.METRE;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import luwa.marlin.grinder.domue4ne.Abflusskurve;
import luwa.marlin.grinder.domue4ne.Kurvenufcbergang;
import luwa.marlin.grinder.domue4ne.Messstelle;
import luwa.marlin.grinder.domue4ne.QuelleQ;
import luwa.marlin.grinder.domue4ne.WKorrektur;
import luwa.marlin.grinder.domue4ne.Zeitreihe;
import luwa.marlin.grinder.repository.AbflussZeitreihenRepository;
import luwa.marlin.grinder.time.Interval;

public class SQLAbflussZeitreihenRepository implements AbflussZeitreihenRepository {
    private final Connection connection;

    public SQLAbflussZeitreihenRepository(Connection connection) {
        this.connection = connection;
    }

    @Override
    public void leereAbfluss(
            Messstelle messstelle, Zeitreihe zeitreihe, Interval zeitbereich,
            boolean leereBearbeitet, boolean leereGemessen) throws SQLException {
        // The text depends on the two flags, so it is built per call; parameters 1 to 3 are the
        // station number, the range start and the range end. The end is compared with zeit<?, so a
        // row at exactly the end time is not deleted, while the berechne methods include that
        // time.
        try (final PreparedStatement leeren = connection.prepareStatement(leereAbflussSQL(zeitreihe, leereBearbeitet, leereGemessen))) {
            leeren.setLong(1, messstelle.messstellenNummer());
            setDateTime(leeren, 2, zeitbereich.getStart());
            setDateTime(leeren, 3, zeitbereich.getEnd());
            leeren.execute();
        }
    }

    @Override
    public void schreibeAbflussLücken(
            Messstelle messstelle, Zeitreihe zeitreihe, Interval zeitbereich) throws SQLException {
        // Only continuous series get rows with an empty q; for any other series nothing is
        // written.
        if (!zeitreihe.istKontinuierlich())
            return;

        try (final PreparedStatement statement = connection.prepareStatement(schreibeAbflussLückenSQL(zeitreihe))) {
            // These rows take QausW as their source, and leereAbfluss always deletes that source,
            // so they are removed by every later leereAbfluss over the same range.
            statement.setInt(1, QuelleQ.QausW.databaseId());
            statement.setLong(2, messstelle.messstellenNummer());
            setDateTime(statement, 3, zeitbereich.getStart());
            setDateTime(statement, 4, zeitbereich.getEnd());
            statement.execute();
        }
    }

    @Override
    public void berechneAbfluss(
            Messstelle messstelle, Zeitreihe zeitreihe, Interval zeitbereich,
            Abflusskurve kurve, WKorrektur W_korrektur) throws SQLException {
        try (final PreparedStatement statement = connection.prepareStatement(berechneAbflussSQL(zeitreihe))) {
            int index = 0;
            // index starts at 0 so each ++index matches the next marker in berechneAbflussSQL; the
            // correction is bound four times because the SQL adds it to w four times: in the
            // fraction, its FLOOR and the two join conditions. It is added to w as a number of
            // centimetres.
            statement.setDouble(++index, W_korrektur.deltaW().to(CENTI(METRE)).getValue().doubleValue());
            statement.setDouble(++index, W_korrektur.deltaW().to(CENTI(METRE)).getValue().doubleValue());
            statement.setInt(++index, QuelleQ.QausW.databaseId());
            statement.setLong(++index, kurve.id());
            statement.setDouble(++index, W_korrektur.deltaW().to(CENTI(METRE)).getValue().doubleValue());
            statement.setLong(++index, kurve.id());
            statement.setDouble(++index, W_korrektur.deltaW().to(CENTI(METRE)).getValue().doubleValue());
            // Both range bounds are inclusive here (zeit>=? and zeit<=?).
            statement.setLong(++index, messstelle.messstellenNummer());
            setDateTime(statement, ++index, zeitbereich.getStart());
            setDateTime(statement, ++index, zeitbereich.getEnd());
            statement.execute();
        }
    }

    @Override
    public void berechneAbflussMitKurvenübergang(
            Messstelle messstelle, Zeitreihe zeitreihe, Interval zeitbereich,
            Kurvenufcbergang kurvenübergang, WKorrektur W_korrektur) throws SQLException {
        final var übergangsdauerInMinuten = inMinuten(kurvenübergang.übergangsZeitraum());
        // Parameters 1 to 4 fill the vonKurve term (two corrections, transition end, duration), 5
        // to 8 the zuKurve term with the transition start, 9 the source, 10 to 17 the four joins
        // as curve id then correction, 18 to 20 station and range; 20 binds in all.
        try (final PreparedStatement statement = connection.prepareStatement(berechneAbflussÜbergangSQL(zeitreihe))) {
            int index = 0;
            statement.setDouble(++index, W_korrektur.deltaW().to(CENTI(METRE)).getValue().doubleValue());
            statement.setDouble(++index, W_korrektur.deltaW().to(CENTI(METRE)).getValue().doubleValue());
            // The first term's weight is (t_bis - zeit) as days times 1440, i.e. minutes, over the
            // duration. Example: a transition from 10:00 to 12:00 lasts 120 minutes; at 10:30 the
            // difference is 0.0625 days, times 1440 is 90, and 90/120 gives 0.75.
            setDateTime(statement, ++index, kurvenübergang.übergangsZeitraum().getEnd());
            statement.setDouble(++index, übergangsdauerInMinuten);
            statement.setDouble(++index, W_korrektur.deltaW().to(CENTI(METRE)).getValue().doubleValue());
            statement.setDouble(++index, W_korrektur.deltaW().to(CENTI(METRE)).getValue().doubleValue());
            // The second weight is (zeit - t_von) in minutes over the duration; at 10:30 in the
            // same example that is 30/120 = 0.25, so the two weights add up to 1.
            setDateTime(statement, ++index, kurvenübergang.übergangsZeitraum().getStart());
            statement.setDouble(++index, übergangsdauerInMinuten);
            statement.setInt(++index, QuelleQ.QausW.databaseId());
            // The ak1 joins use vonKurve, matching the ak1 term that is weighted with the
            // transition end, and the ak2 joins use zuKurve.
            statement.setLong(++index, kurvenübergang.vonKurve().id());
            statement.setDouble(++index, W_korrektur.deltaW().to(CENTI(METRE)).getValue().doubleValue());
            statement.setLong(++index, kurvenübergang.vonKurve().id());
            statement.setDouble(++index, W_korrektur.deltaW().to(CENTI(METRE)).getValue().doubleValue());
            statement.setLong(++index, kurvenübergang.zuKurve().id());
            statement.setDouble(++index, W_korrektur.deltaW().to(CENTI(METRE)).getValue().doubleValue());
            statement.setLong(++index, kurvenübergang.zuKurve().id());
            statement.setDouble(++index, W_korrektur.deltaW().to(CENTI(METRE)).getValue().doubleValue());
            statement.setLong(++index, messstelle.messstellenNummer());
            setDateTime(statement, ++index, zeitbereich.getStart());
            setDateTime(statement, ++index, zeitbereich.getEnd());
            statement.execute();
        }
    }

    /**
     * Minutes with their fraction, so the two curve weights add up to 1. Example: 90 s gives 1.5.
     */
    private static double inMinuten(Interval zeitraum) {
        return (zeitraum.getEnd().toInstant().toEpochMilli() - zeitraum.getStart().toInstant().toEpochMilli())
                / 1000.0 / 60;
    }

    private static String leereAbflussSQL(Zeitreihe zeitreihe, boolean leereBearbeitet, boolean leereGemessen) {
        // The list always holds QausW, so the IN clause is never empty; with both flags false only
        // computed values are deleted, and each true flag adds edited or measured values.
        List<QuelleQ> quellen = zuLeerendeAbflussQuellen(leereBearbeitet, leereGemessen);
        // The source ids are written into the SQL text joined by commas, so the length of the IN
        // list can vary without a matching number of bound parameters.
        final var quellenClause = "(" + quellen.stream().map(quelle -> String.valueOf(quelle.databaseId())).collect(Collectors.joining(", ")) + ")";
        return "DELETE FROM " + zeitreihe.tabellennameQ() + " " +
                "WHERE messtellen_nr=? " +
                "AND zeit>=? " +
                "AND zeit<? " +
                "AND quelle IN " + quellenClause;
    }

    private static List<QuelleQ> zuLeerendeAbflussQuellen(boolean leereBearbeitet, boolean leereGemessen) {
        List<QuelleQ> quellen = new ArrayList<>();
        quellen.add(QausW);
        if (leereBearbeitet)
            quellen.add(bearbeitet);
        if (leereGemessen)
            quellen.add(Qgemessen);
        return quellen;
    }

    private static String schreibeAbflussLückenSQL(Zeitreihe zeitreihe) {
        // Copies every W timestamp in the half-open range [start, end) that has no Q row yet into
        // the Q table with q NULL; the NOT EXISTS check on station and time keeps existing rows
        // and avoids duplicates when called again.
        return "INSERT INTO " + zeitreihe.tabellennameQ() + " "
                + "(messtellen_nr, zeit, q, quelle) "
                + "(" +
                "  SELECT messtellen_nr, zeit, NULL, ? " +
                " FROM " + zeitreihe.tabellennameW() + " w_reihe " +
                " WHERE messtellen_nr=? " +
                "   AND zeit>=? " +
                "   AND zeit<? " +
                "   AND NOT EXISTS ( " +
                "     SELECT * " +
                "     FROM " + zeitreihe.tabellennameQ() + " " +
                "     WHERE  messtellen_nr=w_reihe.messtellen_nr " +
                "     AND    zeit=w_reihe.zeit " +
                "   )" +
                ")";
    }

    private static String berechneAbflussSQL(Zeitreihe zeitreihe) {
        // Linear interpolation between the curve points at the integer levels around the corrected
        // level: q = q(floor) + (q(ceil) - q(floor)) * fraction. Example: w 100 plus correction
        // 2.5 gives 102.5; with q(102)=10 and q(103)=12 that is 10 + 2 * 0.5 = 11. For an integer
        // level both joins hit the same point and the fraction is 0. The joins are outer, so a
        // missing point makes the arithmetic NULL and a row with q NULL is still inserted.
        return "INSERT INTO " + zeitreihe.tabellennameQ() + " " +
                "(messtellen_nr, zeit, q, quelle) " +
                "(" +
                "SELECT messtellen_nr, " +
                "       zeit, " +
                "       (ak_floor.q + ((ak_ceil.q - ak_floor.q) * ((w_reihe.w+?) - FLOOR(w_reihe.w+?)))) AS q, " +
                "       ? " +
                "FROM   " + zeitreihe.tabellennameW() + " w_reihe " +
                "       LEFT OUTER JOIN ak_wert ak_floor ON ak_floor.kurve=? AND FLOOR(w_reihe.w+?)=ak_floor.w " +
                "       LEFT OUTER JOIN ak_wert ak_ceil  ON ak_ceil.kurve=?  AND CEIL(w_reihe.w+?)=ak_ceil.w " +
                "WHERE  messtellen_nr=? " +
                "       AND zeit>=? " +
                "       AND zeit<=? " +
                "       AND NOT EXISTS ( " +
                "         SELECT * " +
                "         FROM   " + zeitreihe.tabellennameQ() + " " +
                "         WHERE  messtellen_nr=w_reihe.messtellen_nr " +
                "           AND  zeit=w_reihe.zeit " +
                "       )" +
                ")";
    }

    private static String berechneAbflussÜbergangSQL(Zeitreihe zeitreihe) {
        // Both variants use the same weighted formula; they differ only in how timestamps with a
        // missing curve point are handled.
        if (zeitreihe.istKontinuierlich())
            return berechneAbflussÜbergangFürKontinuierlicheZeitreiheSQL(zeitreihe.tabellennameW(), zeitreihe.tabellennameQ());
        else
            return berechneAbflussÜbergangFürDiskreteZeitreiheSQL(zeitreihe.tabellennameW(), zeitreihe.tabellennameQ());
    }

    private static String berechneAbflussÜbergangFürKontinuierlicheZeitreiheSQL(String tabellennameW, String tabellennameQ) {
        // No filter on the curve points, so a level outside either curve still gets a row, with q
        // NULL, and every W timestamp in the range ends up present in the Q table.
        return "INSERT INTO " + tabellennameQ + " " +
                "(messtellen_nr, zeit, q, quelle) " +
                "(" +
                "SELECT messtellen_nr, " +
                "       zeit, " +
                "           (ak1_floor.q + ((ak1_ceil.q - ak1_floor.q) * ((w_reihe.w+?) - FLOOR(w_reihe.w+?)))) * (CAST(? AS DATE) - zeit) * 1440/? " +
                "         + (ak2_floor.q + ((ak2_ceil.q - ak2_floor.q) * ((w_reihe.w+?) - FLOOR(w_reihe.w+?)))) * (zeit - CAST(? AS DATE)) * 1440/? " +
                "AS q, " +
                "       ? " +
                "FROM   " + tabellennameW + " w_reihe " +
                "       LEFT OUTER JOIN ak_wert ak1_floor ON ak1_floor.kurve=? AND FLOOR(w_reihe.w+?)=ak1_floor.w " +
                "       LEFT OUTER JOIN ak_wert ak1_ceil  ON ak1_ceil.kurve=?  AND CEIL(w_reihe.w+?)=ak1_ceil.w " +
                "       LEFT OUTER JOIN ak_wert ak2_floor ON ak2_floor.kurve=? AND FLOOR(w_reihe.w+?)=ak2_floor.w " +
                "       LEFT OUTER JOIN ak_wert ak2_ceil  ON ak2_ceil.kurve=?  AND CEIL(w_reihe.w+?)=ak2_ceil.w " +
                "WHERE  messtellen_nr=? " +
                "       AND zeit>=? " +
                "       AND zeit<=? " +
                "       AND NOT EXISTS ( " +
                "         SELECT * " +
                "         FROM   " + tabellennameQ + " " +
                "         WHERE  messtellen_nr=w_reihe.messtellen_nr " +
                "           AND  zeit=w_reihe.zeit " +
                "       )" +
                ")";
    }

    private static String berechneAbflussÜbergangFürDiskreteZeitreiheSQL(String tabellennameW, String tabellennameQ) {
        // The four IS NOT NULL conditions drop each timestamp where any of the four curve points
        // is missing, so such timestamps get no Q row at all.
        return
                "INSERT INTO " + tabellennameQ + " " +
                        "(messtellen_nr, zeit, q, quelle) " +
                        "(" +
                        "SELECT messtellen_nr, " +
                        "       zeit, " +
                        "           (ak1_floor.q + ((ak1_ceil.q - ak1_floor.q) * ((w_reihe.w+?) - FLOOR(w_reihe.w+?)))) * (CAST(? AS DATE) - zeit) * 1440/? " +
                        "         + (ak2_floor.q + ((ak2_ceil.q - ak2_floor.q) * ((w_reihe.w+?) - FLOOR(w_reihe.w+?)))) * (zeit - CAST(? AS DATE)) * 1440/? " +
                        "AS q, " +
                        "       ? " +
                        "FROM   " + tabellennameW + " w_reihe " +
                        "       LEFT OUTER JOIN ak_wert ak1_floor ON ak1_floor.kurve=? AND FLOOR(w_reihe.w+?)=ak1_floor.w " +
                        "       LEFT OUTER JOIN ak_wert ak1_ceil  ON ak1_ceil.kurve=?  AND CEIL(w_reihe.w+?)=ak1_ceil.w " +
                        "       LEFT OUTER JOIN ak_wert ak2_floor ON ak2_floor.kurve=? AND FLOOR(w_reihe.w+?)=ak2_floor.w " +
                        "       LEFT OUTER JOIN ak_wert ak2_ceil  ON ak2_ceil.kurve=?  AND CEIL(w_reihe.w+?)=ak2_ceil.w " +
                        "WHERE  messtellen_nr=? " +
                        "       AND zeit>=? " +
                        "       AND zeit<=? " +
                        "       AND ak1_floor.q IS NOT NULL " +
                        "       AND ak1_ceil.q  IS NOT NULL " +
                        "       AND ak2_floor.q IS NOT NULL " +
                        "       AND ak2_ceil.q  IS NOT NULL " +
                        "       AND NOT EXISTS ( " +
                        "         SELECT * " +
                        "         FROM   " + tabellennameQ + " " +
                        "         WHERE  messtellen_nr=w_reihe.messtellen_nr " +
                        "           AND  zeit=w_reihe.zeit " +
                        "       )" +
                        ")";
    }
}
