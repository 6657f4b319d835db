/*
 * Reads the curve validity rows of one Messstelle from the ak_gueltigkeit table and maps each row
 * to a Kurvengufcltigkeit. The statement and result set are closed after each call, but the
 * connection handed to the constructor stays open.
 */
package luwa.marlin.grinder.repository.sql;

import java.sql.Connection;
import java.sql.SQLException;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import luwa.marlin.grinder.domue4ne.Abflusskurve;
import luwa.marlin.grinder.domue4ne.Kurvengufcltigkeit;
import luwa.marlin.grinder.domue4ne.Messstelle;
import luwa.marlin.grinder.repository.KurvengufcltigkeitenRepository;

public class SQLKurvenGufcltigkeitenRepository implements KurvengufcltigkeitenRepository {

    /**
     * Owned by the caller; this class only prepares statements on it and never closes it.
     */
    private final Connection connection;

    public SQLKurvenGufcltigkeitenRepository(Connection connection) {
        this.connection = connection;
    }

    @Override
    public List<Kurvengufcltigkeit> kurvengültigkeiten(Messstelle messstelle) throws SQLException {
        // Rows come back ordered by von descending, newest first, as the interface promises. No
        // rows give an empty list.
        try (var query = connection.prepareStatement(
                "select kurve, zu_kurve, von, bis from ak_gueltigkeit where messtellen_nr=? order by von desc"
        )) {
            query.setLong(1, messstelle.messstellenNummer());
            try (var rs = query.executeQuery()) {
                var gültigkeiten = new ArrayList<Kurvengufcltigkeit>();
                while (rs.next()) {
                    // A NULL in kurve or zu_kurve gives an empty Optional rather than an
                    // Abflusskurve.
                    Optional<Abflusskurve> kurve = SQLHelpers.getNullableLong(rs, "kurve").map(Abflusskurve::new);
                    Optional<Abflusskurve> zuKurve = SQLHelpers.getNullableLong(rs, "zu_kurve").map(Abflusskurve::new);
                    // Only von is read as required; a NULL in bis gives an empty Optional.
                    ZonedDateTime gültigVon = SQLHelpers.getDateTime(rs, "von");
                    Optional<ZonedDateTime> gültigBis = SQLHelpers.getNullableDateTime(rs, "bis");
                    gültigkeiten.add(new Kurvengufcltigkeit(messstelle, kurve, zuKurve, gültigVon, gültigBis));
                }
                return gültigkeiten;
            }
        }
    }

}
