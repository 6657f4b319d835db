/*
 * Reads the open recalculation requests from q_neuberechnung, oldest first, and marks a request as
 * done by stamping erledigt with the database time, which removes it from later reads. Failures in
 * either method are rethrown as RuntimeException with a German message.
 */
package luwa.marlin.grinder.repository.sql;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import luwa.marlin.grinder.berechnung.Berechnungsanfrage;
import luwa.marlin.grinder.domue4ne.Messstelle;
import luwa.marlin.grinder.repository.BerechnungsanfragenRepository;
import luwa.marlin.grinder.time.Interval;

public class SQLBerechnungsanfragenRepository implements BerechnungsanfragenRepository {
    private final Connection connection;

    private static final String QNeuberechnungsTabellenname = "q_neuberechnung";

    public SQLBerechnungsanfragenRepository(Connection connection) {
        this.connection = connection;
    }

    @Override
    public List<Berechnungsanfrage> anstehendeBerechnungsanfragen() {
        // Open means erledigt is NULL; ordering by erstellt_am ascending hands requests over in
        // creation order.
        final var sql = "SELECT * FROM " + QNeuberechnungsTabellenname + " WHERE erledigt IS NULL ORDER BY erstellt_am ASC";
        try (final PreparedStatement query = connection.prepareStatement(sql);
             final ResultSet rs = query.executeQuery()) {
            ArrayList<Berechnungsanfrage> berechnungsanfragen = new ArrayList<>();
            while (rs.next()) {
                berechnungsanfragen.add(berechnungsanfrageAus(rs));
            }
            return berechnungsanfragen;
        } catch (Exception e) {
            throw new RuntimeException("Konnte anstehende W-nach-Q-Berechnungsanfragen nicht aus der SQL-Datenbank laden");
        }
    }

    private Berechnungsanfrage berechnungsanfrageAus(ResultSet rs) throws SQLException {
        final var id = rs.getLong("id");
        final var messstelle = new Messstelle(rs.getLong("messtellen_nr"));
        final var von = SQLHelpers.getDateTime(rs, "von");
        final var bis = SQLHelpers.getDateTime(rs, "bis");
        final var zeitpunktErstellt = SQLHelpers.getDateTime(rs, "erstellt_am");
        final var zeitpunktErledigt = SQLHelpers.getNullableDateTime(rs, "erledigt");
        // getBoolean gives false for SQL NULL, so an unset flag means the request does not
        // overwrite edited or measured values.
        final var überschreibtBearbeitet = rs.getBoolean("ueberschreibt_bearbeitet");
        final var überschreibtGemessen = rs.getBoolean("ueberschreibt_gemessen");
        final var zeitbereich = new Interval(von, bis);
        return new Berechnungsanfrage(id, messstelle, zeitbereich, zeitpunktErstellt, zeitpunktErledigt, überschreibtBearbeitet, überschreibtGemessen);
    }

    @Override
    public void markiereAlsErledigt(long berechnungsanfrageId) {
        try (final PreparedStatement statement = connection.prepareStatement(
                "UPDATE " + QNeuberechnungsTabellenname + " SET erledigt=CURRENT_TIMESTAMP WHERE id=?")) {
            statement.setLong(1, berechnungsanfrageId);
            statement.execute();
        } catch (Exception e) {
            throw new RuntimeException("Konnte abgearbeitete W-nach-Q-Berechnungsanfrage (ID: " + berechnungsanfrageId + ") in der SQL-Datenbank nicht als erledigt markieren");
        }
    }
}
